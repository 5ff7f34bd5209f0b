/*
 * Appends every characters callback to one buffer, so text from all elements is joined in document
 * order with no separator.
 */
package peldelin.AddOn.xhttpsdk.com;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler handed to xhttpAsync's XML get and post: collects the document's text content,
 * which getObject returns once parsing has finished.
 */
public class xmlparseHandler extends DefaultHandler {
	private StringBuilder content = new StringBuilder();

	@Override
	public void startDocument() {
		// Cleared at each document start, so the same handler can be reused for another parse.
		content.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}

	public Object getObject() {
		return content.toString();
	}
}
