/*
 * Runs HTTP downloads, GETs and POSTs on new background threads and reports their progress back
 * through an Android Handler to four optional listener interfaces. Each request is tagged with a
 * caller-chosen int hash, which travels as msg.arg1 so callers can match callbacks to requests.
 * In-memory downloads can be queued and throttled: download(hash,url) fills a shared list, autorun
 * starts workers up to maxtasks, and each finished worker frees its slot through autover before
 * calling autorun again. Plain GETs remember their URL per hash so reGet can retry the same path
 * against the next host in a list.
 */
package peldelin.AddOn.xhttpsdk.com;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import peldelin.AddOn.GTNetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;


public class xhttpAsync {
    private int id;
    /**
     * Shared by every instance and indexed by hash, so get/reGet hashes must be 0..99; each entry
     * counts how many hosts have been tried for that hash.
     */
    public static int [] auGetCount = new int[100];
    public int getId(){
    	return id;
    }

    /**
     * The three hosts reGet rotates through for hash 99 only; every other hash uses
     * GTNetManager.ascUrlHeader.
     */
    public static String [] ascGetHeaderOfHeader = {
					"ver.first.example",
					"ver.second.example",
					"203.0.113.10" 
    };

    
    /**
     * Chunk size for in-memory downloads only; the file download uses its own fixed 1024-byte
     * buffer.
     */
    private int BUFSIZE = 1024;
    /**
     * Used in milliseconds as both the connect and the read timeout of every request; the
     * constructor always replaces this default.
     */
    private int timeout = 3000;
    
    
    // UI args
    private static final int XHTTP_DOWN = 0;
    /**
     * Values for msg.what; XHTTP_DOWN and XHTTP_CONNECT are both 0, so a download start is
     * delivered to onConnect with arg2 = 0.
     */
    private static final int XHTTP_UPDATE = 1;
    private static final int XHTTP_CONNECT = 0;
    /**
     * XHTTP_GET and XHTTP_POST are sent as arg2 to tell the listener which request kind fired;
     * they are never used as msg.what.
     */
    private static final int XHTTP_GET = 2;
    private static final int XHTTP_POST = 1;
    private static final int XHTTP_COMPLETE = 2;
    private static final int XHTTP_ERROR = -1;
    
    // callbacks
    private  OnConnectListener mOnConnectListener;
    /**
     * Any listener left null makes EventHandler drop messages of that kind silently.
     */
    private  OnDownloadListener mOnUpdateListener;
    private  OnCompleteListener mOnCompleteListener;
    private  OnErrorListener mOnErrorListener;
    
    
    // post type
    public static enum POST_TYPE
    {
    	HTML,
    	XML
    };


    /**
     * Pending queued downloads; every read or change of the queue and of currenttasks inside
     * autorun/autover/setcancel locks on this list.
     */
    private List<downloadTask> tasks = null;
    /**
     * Number of queued downloads started and not yet finished; autorun stops launching once it
     * reaches maxtasks.
     */
    private int currenttasks = 0;
    private int maxtasks = 5;
    
    /**
     * 0 = running, 1 = cancelled; set by setcancel and cleared by each download(hash,url) call.
     */
    private int cancel = 0;
    
    /**
     * TimeOut is in milliseconds; id is only stored and returned by getId.
     */
    public xhttpAsync(int id,int TimeOut) {
    	this.timeout = TimeOut;
    	this.id = id;
    	tasks = new LinkedList<downloadTask>();
    	cancel = 0;
    }
    
    /**
     * Takes effect on the next autorun pass; lowering it does not stop workers already running.
     */
    public void setMaxTasks(int max)
    {
    	maxtasks = max;
    }
    
    /**
     * Sets the running count to the number of waiting tasks, without taking the lock on tasks.
     */
    public void reset()
    {

    	currenttasks = tasks.size();
    }
    
    /**
     * In-memory workers see the flag on their next loop turn and shut their connection down
     * without sending complete or error; the file download and GET/POST threads do not check it.
     */
    public void setcancel()
    {
    	cancel = 1;
    	
    	synchronized(tasks)
	    {
    		tasks.clear();
    		currenttasks = 0;
	    }
    }
    
    /**
     * Both overloads post to mHandler, so listeners run on the handler's thread, never on the
     * worker thread.
     */
    private void sendMessage(int what, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(what, arg1, arg2);
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
        mHandler.sendMessage(msg);
    }

    // reg connect listener
    public void setOnConnectListener(OnConnectListener l) {
    	mOnConnectListener = l;
    }

    // reg download listener
    public void setOnDownloadListener(OnDownloadListener l) {
    	mOnUpdateListener = l;
    }

    // reg complete listener
    public void setOnCompleteListener(OnCompleteListener l) {
    	mOnCompleteListener = l;
    }

    // reg error listener
    public void setOnErrorListener(OnErrorListener l) {
    	mOnErrorListener = l;
    }
    
    //
    // download
    //
    public void download(final int hash, final String url, final String savePath) {
    	// Not queued or throttled: every call starts its own thread at once.
    	_download(hash, url, savePath);
    }

    /**
     * Streams the response straight into savePath, replacing any existing file, and reports
     * progress after every chunk.
     */
    private void _download(final int hash, final String url, final String savePath) {
    	new Thread(new Runnable() {
    		public void run() {
                try {
                	// savePath must contain '/'; without one, lastIndexOf returns -1, substring
                	// throws, and the catch reports it as an error.
                	int pos = savePath.lastIndexOf("/");
                	String dir = savePath.substring(0, pos) + "/";
                	File dirf = new File(dir);
                	
                	if(!dirf.exists()){
                		dirf.mkdirs();
                	}
                	
                	File savefile = new File(savePath);
                	
                	if(savefile.exists()){
                		savefile.delete();
                	}
                	
                	savefile.createNewFile();
                	// Append mode on a file just recreated empty behaves like a fresh write.
                	FileOutputStream outputStream =new FileOutputStream(savePath, true);

                  	BasicHttpParams httpParameters = new BasicHttpParams();
                	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                	HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                	
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet get = new HttpGet(url);
                    
                    // what = 0 matches the XHTTP_CONNECT case, so onConnect receives (hash, 0)
                    // here.
                    sendMessage(XHTTP_DOWN, hash, 0);
                    
                    HttpResponse response = client.execute(get);
                    
                    HttpEntity entity = response.getEntity();
                    
                    long length = entity.getContentLength();
                    
                    InputStream is = entity.getContent();
                    
                    int count = 0;
                    float fTemp;
                    int uTemp;
                    
                    byte[] buf = new byte[1024];
                    while (true) {
                        int ch = is.read(buf);
                        
                        if (ch == -1) {
                        	xdownloadInfo inf = new xdownloadInfo(url, savePath,count,count);
                            outputStream.close();
                            sendMessage(XHTTP_COMPLETE, hash, 0, inf);
                				break;
                        }
                        outputStream.write(buf, 0, ch);
                        count += ch;

                        // Percent of Content-Length so far, e.g. 512 of 2048 bytes gives 0.25 and
                        // 25; sent for every chunk even when unchanged.
                        fTemp = (float)count/length;
                        uTemp = (int)(fTemp*100);

                        sendMessage(XHTTP_UPDATE, hash, uTemp);
                    }
                } catch (Exception e) {
                    sendMessage(XHTTP_ERROR, hash, 0, e);
                    Log.e("MyError", e.toString());
                }
            }
        }).start();
    }
    
    
    /**
     * Starts queued tasks in FIFO order until the queue is empty or maxtasks are running; a task
     * dequeued while cancel is set is removed without being started.
     */
    private void autorun()
    {
    	synchronized(tasks)
	    {					
    		while(tasks.size()>0 && currenttasks<maxtasks){
    			currenttasks++;
    			downloadTask t = tasks.remove(0);
    			if(cancel ==0){
    				_download(t.Hash(), t.URL());
    			}
    		}
	    }
    }
    
    /**
     * Frees one running slot; called by every in-memory worker when it ends, whether it succeeded
     * or failed.
     */
    private void autover()
    {
    	synchronized(tasks)
    	{
    		currenttasks --;
    	}
    }
    
    /**
     * Clears any earlier cancel, queues the request, and lets autorun decide whether it starts now
     * or waits for a free slot.
     */
    public void download(final int hash, final String url) {
		cancel = 0;
	    synchronized(tasks)
	    {
	    	tasks.add(new downloadTask(hash,url));
	    }
	    
 	    autorun();
    }

    /**
     * Holds one queued request's hash and URL until autorun hands them to _download.
     */
    public class downloadTask{
    	int _hash = 0;
    	String _url = "";
    	public downloadTask(int hash, String url){
    		_hash = hash;
    		_url  = url;
    	}
    	
    	public int Hash(){
    		return _hash;
    	}
    	
    	public String URL(){
    		return _url;
    	}
    }
    
    
    /**
     * Reads the whole response into memory and hands it to onComplete inside an xdownloadInfo;
     * this is the worker that queued downloads run.
     */
    private void _download(final int hash, final String url) {
    	new Thread(new Runnable() {
    		public void run() {
                try {
                	BasicHttpParams httpParameters = new BasicHttpParams();
                	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                	HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                	
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet get = new HttpGet(url);
                    
                    sendMessage(XHTTP_DOWN, hash, 0);
                    
                    HttpResponse response = client.execute(get);
                    
                    HttpEntity entity = response.getEntity();
                    
                    long fileSize = entity.getContentLength();
                    
                    InputStream inputStream = entity.getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    
                    byte[] buffer = new byte[BUFSIZE];
                    int readNum = 0, readCount = 0, percent = 0, prevPercent = 0;

                    while(readNum != -1){
                    	// Checked before each read, so a cancel stops the transfer within one
                    	// chunk.
                    	if(cancel != 0){client.getConnectionManager().shutdown(); return;}
                    	
                        readNum = inputStream.read(buffer);
                        
                        if(readNum > -1){
                        	out.write(buffer, 0, readNum);
                            readCount += readNum;
                            
                            // The 100L makes the multiply long: at 30,000,000 bytes, 30,000,000 *
                            // 100 would exceed the int range.
                            percent = (int)(readCount * 100L / fileSize);
                            
                            // Progress is posted only when the whole percent rises, e.g. 2048
                            // bytes read in 1024-byte chunks posts 50, then 100.
                            if(percent > prevPercent){
                                sendMessage(XHTTP_UPDATE, hash, percent);
                            	prevPercent = percent;
                            }
                        }
                        
                        // With a known length the loop ends as soon as that many bytes arrive;
                        // with none it runs until read returns -1.
                        if(fileSize > 0 && readCount >= fileSize){break;}
                    }
                    
                	xdownloadInfo inf = new xdownloadInfo(url, out, (int)fileSize, readCount);
                    
                    sendMessage(XHTTP_COMPLETE, hash, 0, inf);
                    
        		    // The slot is freed before autorun runs, so the next waiting task can take it.
        		    autover();
        		    autorun();
  
                } catch (Exception e) {
                    sendMessage(XHTTP_ERROR, hash, 0, e);
                    Log.e("MyError", e.toString());
                    
                    // A failed download also frees its slot and starts the next task, so one error
                    // does not stall the queue.
                    autover();
        		    autorun();
                }
            }
        }).start();
    }


    //
    // get 
    //
    private String [] ascUrl = new String[100]; 
    
    /**
     * Starts the host rotation for this hash over: the counter returns to 0 before use.
     */
    public void get(final int hash, final String url) {
    	String scUrl;

    	auGetCount[hash] = 0;
    	
    	if(url.contains("http://")){
    		scUrl = url;
    	}else{
    		scUrl = "http://"+GTNetManager.ascUrlHeader[auGetCount[hash]]+"/"+url;
    	}
    	auGetCount[hash]++;
    	// Saved per instance so reGet can rebuild this request with another host.
    	ascUrl[hash] = scUrl;

    	_get(hash, scUrl);
    }
    
    // retries the last request of this hash with the next host header
    public int reGet(final int hash) {
		// The limit is 3 for hash 99, otherwise GTNetManager.s_uUrlHeaderNum; once every host is
		// used it returns limit+1 and sends nothing.
		int uRegetNum = 0;
    	if(hash == 99){
    		uRegetNum = 3;
    		if(auGetCount[hash] >= uRegetNum){
    			return uRegetNum+1;
    		}
    	}else{	
    		uRegetNum = GTNetManager.s_uUrlHeaderNum;
    		if(auGetCount[hash] >= uRegetNum){
    			return uRegetNum+1;
    		}
    	}
    	
    	// Removes the scheme and every known host string, leaving the path with its leading "/",
    	// e.g. "/a/b".
    	String scTempUrl = ascUrl[hash].replace("http://","");
    	
    	if(hash == 99){
        	for(int i = 0; i < 3; i++){
        		scTempUrl = scTempUrl.replace(ascGetHeaderOfHeader[i],"");
        	}
    		
    	}else{
        	for(int i = 0; i < GTNetManager.s_uUrlHeaderNum; i++){
        		scTempUrl = scTempUrl.replace(GTNetManager.ascUrlHeader[i],"");
        	}
    		
    	}
    	
    	String scNewUrl;
    	
    	if(hash == 99){
    		// The counter indexes the next unused host, e.g. after get() it is 1, so the retry
    		// goes to the second host.
    		scNewUrl = "http://"+ascGetHeaderOfHeader[auGetCount[hash]]+scTempUrl;
    	}else{
        	scNewUrl = "http://"+GTNetManager.ascUrlHeader[auGetCount[hash]]+scTempUrl;
    	}
    	auGetCount[hash]++;

		Log.e("trace", "reGet NewUrl = " + "  count = " + auGetCount[hash] +"  "+ scNewUrl);
		if(hash == 99){
			// Always true at this point, because the count was below the limit before the
			// increment.
			if(auGetCount[hash] <= uRegetNum){
				_get(hash, scNewUrl);
			}
			if(auGetCount[hash] == uRegetNum){
				Log.e("trace", "All ahead url used!");
			}
		}else{
			if(auGetCount[hash] <= uRegetNum){
				_get(hash, scNewUrl);
			}
			if(auGetCount[hash] == uRegetNum){
				Log.e("trace", "All url used!");
			}
		}
		// With 3 hosts: get sets the count to 1, reGet returns 2 then 3 (logging that all hosts
		// are used), and then returns 4 with no request.
		return auGetCount[hash];
    }
    
    
    
    /**
     * Sends CONNECT, then either COMPLETE with the body text or ERROR; every callback carries arg2
     * = XHTTP_GET.
     */
    private void _get (final int hash, final String url) {
    	new Thread(new Runnable() {
    		public void run() {
                try {
                  	BasicHttpParams httpParameters = new BasicHttpParams();
                	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                	HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                	
                	
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet get = new HttpGet(url);
                    
                    sendMessage(XHTTP_CONNECT, hash, XHTTP_GET);
                    
                    HttpResponse response = client.execute(get);
                    
                    StatusLine statusLine = response.getStatusLine();
                    
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();
                        entity.getContentLength();
                        InputStream inputStream = entity.getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        StringBuffer content = new StringBuffer();
                         
                        while(true) {
                            // readLine strips line terminators and nothing adds them back, so the
                            // body arrives as one joined string.
                            String line = reader.readLine();

                            if(line == null){break;}
                            content.append(line);
                        }
                         
                        reader.close();
                        
                        sendMessage(XHTTP_COMPLETE, hash, XHTTP_GET, content.toString());
                    } else {
                        // Only status 200 counts as success; any other code becomes an error whose
                        // message holds the code.
                        sendMessage(XHTTP_ERROR, hash, XHTTP_GET, new Exception("status code =" + statusLine.getStatusCode()));
                    }
                } catch (Exception e) {
                    sendMessage(XHTTP_ERROR, hash, XHTTP_GET, e);
                    Log.e("MyError", e.toString());
                }
            }
        }).start();
    }
    

    
    
    //
    // post
    //
    public void post(final int hash, final String urlstr, final String content) {
    	_post(hash, urlstr, content);
    }
    
    
    /**
     * Sends content as a UTF-8 form-urlencoded body and returns the response text joined without
     * line breaks.
     */
    private void _post(final int hash, final String urlstr, final String content) {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				sendMessage(XHTTP_CONNECT, hash, XHTTP_POST);
    				
    				URL url = new URL(urlstr);
    				URLConnection connection = url.openConnection();
    				HttpURLConnection httpConn = (HttpURLConnection) connection;

    				httpConn.setConnectTimeout(timeout);
    				httpConn.setReadTimeout(timeout);
                    
                    // Content-Length must count UTF-8 bytes, not chars, e.g. "é" is 1 char but 2
                    // bytes.
                    byte[] byteArray = content.getBytes("utf-8");
                    
                    httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    
                    OutputStream out = httpConn.getOutputStream();
                    
                    out.write(byteArray);
                    out.close();
                    
                    // Read with the platform default charset; the local named content hides the
                    // request parameter, which was already turned into bytes above.
                    InputStreamReader isr = new InputStreamReader(httpConn.getInputStream());
                    BufferedReader in = new BufferedReader(isr);
                    StringBuffer content = new StringBuffer();
                    
                    while(true) {
                    	String inputLine = in.readLine();
                    	if(inputLine == null){
                    		break;
                    	}
                    	content.append(inputLine);
                    }
                    
                    in.close();
                    
                    sendMessage(XHTTP_COMPLETE, hash, XHTTP_POST, content.toString());
    			} catch(Exception e) {
    				sendMessage(XHTTP_ERROR, hash, XHTTP_POST, e);
    			}
    		}
    	}).start();
    }
		


    //
    // xml get and post
    //
    
    public void get(final int hash, final String urlstr, final xmlparseHandler handler) {
    	_get(hash, urlstr, handler);
    }
    
    /**
     * Same GET flow, but the 200 body is SAX-parsed into the caller's handler and onComplete
     * receives handler.getObject().
     */
    private void _get(final int hash, final String urlstr, final xmlparseHandler handler) {
    	new Thread(new Runnable() {
    		public void run() {    			
                try {
                	BasicHttpParams httpParameters = new BasicHttpParams();
                	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                	HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                	
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpGet get = new HttpGet(urlstr);
                    
                    sendMessage(XHTTP_CONNECT, hash, XHTTP_GET);
                    
                    HttpResponse response = client.execute(get);
                    
                    StatusLine statusLine = response.getStatusLine();
                    
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();
                        entity.getContentLength();
                        InputStream in = entity.getContent();
                        
        				SAXParserFactory spf = SAXParserFactory.newInstance(); 
        				// External general and parameter entities are turned off, so the parser
        				// does not fetch entity content the document points to.
        				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        				SAXParser saxParser = spf.newSAXParser(); 
        				saxParser.parse(in, handler); 
        				in.close();
        				
        				// The result is read only after parse returns, so the handler has already
        				// seen the whole document.
        				Object content = handler.getObject();
                    	sendMessage(XHTTP_COMPLETE, hash, XHTTP_GET, content);
                    	return;
                    }
                    
                    sendMessage(XHTTP_ERROR, hash, XHTTP_GET, new Exception("status code ="+statusLine.getStatusCode()));
                } catch (Exception e) {
                    sendMessage(XHTTP_ERROR, hash, XHTTP_GET, e);
                    Log.e("MyError", e.toString());
                }
            }
        }).start();
    }
    
    
    //
    // post data with xml handler
    //
    public void post(final int hash, final POST_TYPE type, final String urlstr, final String data, final xmlparseHandler handler) {
    	_post(hash, type, urlstr, data, handler);
    }

    /**
     * Chooses the request Content-Type from type and parses the response as XML into handler.
     */
    private void _post(final int hash, final POST_TYPE type, final String urlstr, final String data, final xmlparseHandler handler) {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				sendMessage(XHTTP_CONNECT, hash, XHTTP_POST);
    				
    				URL url = new URL(urlstr);
    				URLConnection connection = url.openConnection();
    				HttpURLConnection httpConn = (HttpURLConnection) connection;

    				httpConn.setConnectTimeout(timeout);
    				httpConn.setReadTimeout(timeout);
                    
    				byte[] byteArray = data.getBytes("utf-8");

    				httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
                    
                    // HTML posts as a form; XML posts as UTF-8 text/xml with an empty SOAPAction
                    // header; a null type sets no Content-Type.
                    if(type == POST_TYPE.HTML){
                    	httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    } else if(type == POST_TYPE.XML){
                    	httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    	// SOAPAction is sent as an empty string, not left out.
                    	httpConn.setRequestProperty("SOAPAction","");
                    }
                    
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    
                    OutputStream out = httpConn.getOutputStream();
                    
                    out.write(byteArray);
                    out.close();
                    
                    InputStream in = httpConn.getInputStream();
                    
    				SAXParserFactory spf = SAXParserFactory.newInstance(); 
    				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				SAXParser saxParser = spf.newSAXParser(); 
    				saxParser.parse(in, handler); 
    				in.close();
    				
    				Object content = handler.getObject();
                	sendMessage(XHTTP_COMPLETE, hash, XHTTP_POST, content);
    			} catch(Exception e) {
    				sendMessage(XHTTP_ERROR, hash, XHTTP_POST, e);
    			}
    		}
    	}).start();
    }
    
    public void post(final int hash, final String urlstr, final String xml, final xmlparseHandler handler) {
    	_post(hash, urlstr, xml, handler);
    }

    /**
     * Always posts as text/xml with an empty SOAPAction, matching the XML branch of the typed
     * overload.
     */
    private void _post(final int hash, final String urlstr, final String xml, final xmlparseHandler handler) {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				sendMessage(XHTTP_CONNECT, hash, XHTTP_POST);
    				
    				URL url = new URL(urlstr);
    				URLConnection connection = url.openConnection();
    				HttpURLConnection httpConn = (HttpURLConnection) connection;

    				httpConn.setConnectTimeout(timeout);
    				httpConn.setReadTimeout(timeout);
                    
                    byte[] byteArray = xml.getBytes("utf-8");
                    
                    httpConn.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
                	httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                	httpConn.setRequestProperty("SOAPAction","");
                    
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    
                    OutputStream out = httpConn.getOutputStream();
                    
                    out.write(byteArray);
                    out.close();
                    
                    InputStream in = httpConn.getInputStream();
                    
    				SAXParserFactory spf = SAXParserFactory.newInstance(); 
    				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				SAXParser saxParser = spf.newSAXParser(); 
    				saxParser.parse(in, handler); 
    				in.close();
    				
    				Object content = handler.getObject();
                	sendMessage(XHTTP_COMPLETE, hash, XHTTP_POST, content);
    			} catch(Exception e) {
    				sendMessage(XHTTP_ERROR, hash, XHTTP_POST, e);
    			}
    		}
    	}).start();
    }
    
    
    //
    // for event
    //
    private class EventHandler extends Handler {
    	/**
    	 * The manager passed in is the object handed to every listener.
    	 */
    	private xhttpAsync mManager;
    	
    	public EventHandler(xhttpAsync manager) {
    		mManager = manager;
        }

    	@Override
    	public void handleMessage(Message msg) {
    		// arg1 is always the request hash; arg2 is the request kind, or the percent for
    		// updates.
    		switch(msg.what) {
    			case XHTTP_CONNECT:
            		if (mOnConnectListener != null) {
            			mOnConnectListener.onConnect(mManager, msg.arg1, msg.arg2);
            	    }
            		break;
            	case XHTTP_COMPLETE:
                	if (mOnCompleteListener != null) {
                		mOnCompleteListener.onComplete(mManager, msg.obj, msg.arg1, msg.arg2);
                    }
                	break;
            	case XHTTP_UPDATE:
            		if (mOnUpdateListener != null) {
            			mOnUpdateListener.onDownload(mManager, msg.arg1, msg.arg2);
                    }
                	break;
                case XHTTP_ERROR:
                	if (mOnErrorListener != null) {
                		// Every XHTTP_ERROR send passes an Exception as obj, so this cast holds
                		// for messages built in this class.
                		mOnErrorListener.onError(mManager, (Exception)msg.obj, msg.arg1, msg.arg2);
                    }
                	break;
            }
        }
    }
    /**
     * Built during construction with Handler's no-argument constructor, which binds to the Looper
     * of the constructing thread; create xhttpAsync on a thread that has one, usually the main
     * thread.
     */
    EventHandler mHandler = new EventHandler(this);
    
    
    // get html body text
    public String getBodyTEXT(String html)
    {
    	// Example: "<html><body class=x><p>Hi</p></body></html>" finds "<body" at 6 and its '>' at
    	// 19, slices "<p>Hi</p>" and strips the tags to "Hi".
    	String content = html;
    	int body1 = content.indexOf("<body");
    	int body2 = content.indexOf("</body>");
    	if(body1 < 0)
    		body1 = content.indexOf("<BODY");
    	if(body2 < 0)
    		body2 = content.indexOf("</BODY>");
    	if(body1 >= 0)
    		body1 = content.indexOf(">",body1+4);
    	
    	// If no body tags are found, or they are out of order, the whole input is stripped of tags
    	// instead.
    	if(body1 > 0 && body1 < body2)
    		content = content.substring(body1 + 1, body2);

    	// Matches opening tags with a letter name and an optional trailing digit 1-9 (such as h1),
    	// plus attributes; tags starting with "<!" are left in place.
    	content = content.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>","");
    	content = content.replaceAll("</[a-zA-Z]+[1-9]?>","");
    			
    	return content; 
    }
    


    // callback define
    public interface OnConnectListener {
        /**
         * arg1 receives XHTTP_GET, XHTTP_POST, or 0 for a download start.
         */
        void onConnect(xhttpAsync obj, int hash, int arg1);
    };

    public interface OnDownloadListener {
        /**
         * arg1 receives the percent downloaded so far.
         */
        void onDownload(xhttpAsync obj, int hash, int arg1);
    };

    public interface OnCompleteListener {
        /**
         * content is an xdownloadInfo for downloads, a String for text GET/POST, or
         * handler.getObject() for XML requests.
         */
        void onComplete(xhttpAsync obj, Object content, int hash, int arg1);
    };

    public interface OnErrorListener {
        /**
         * arg1 receives XHTTP_GET or XHTTP_POST, or 0 for downloads.
         */
        void onError(xhttpAsync obj, Exception e, int hash, int arg1);
    };
}
