/*
 * A plain mutable holder that the game fills before IXGSDK.pay. The same object comes back in
 * PayCallBack and OrderCallBack, so a result can be matched to its request by gameTradeNo. No
 * setter checks its value: Strings stay null and ints stay 0 until set. Nothing ties totalAmount
 * or payAmount to productQuantity times productUnitPrice.
 */
package com.syverio.client.api.entity;

/**
 * What the game pays for: the role, the product and amounts, and the game's own trade number.
 */
public class PayInfo {
    private String uid;
    private String zoneId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Role level and VIP level are kept as text here, as in RoleInfo, so the game passes them as
     * Strings such as "12".
     */
    private String roleLevel;
    private String roleVipLevel;
    private String currencyName;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Quantity, prices and amounts are plain ints with no unit fixed by this class; one that is
     * never set reads as 0.
     */
    private int productQuantity;
    private int productUnitPrice;
    /**
     * Stored as given, not computed: with productQuantity 3 and productUnitPrice 100, totalAmount
     * still reads 0 until setTotalAmount is called.
     */
    private int totalAmount;
    /**
     * A separate field from totalAmount; this class never derives one from the other.
     */
    private int payAmount;
    /**
     * customInfo and gameTradeNo share their names with fields of CreateOrderResponseData.
     */
    private String customInfo;
    private String gameTradeNo;
    private String gameCallbackUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(int productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public void setGameTradeNo(String gameTradeNo) {
        this.gameTradeNo = gameTradeNo;
    }

    public String getGameCallbackUrl() {
        return gameCallbackUrl;
    }

    public void setGameCallbackUrl(String gameCallbackUrl) {
        this.gameCallbackUrl = gameCallbackUrl;
    }

    /**
     * Lists all eighteen fields in declaration order; values are joined without quoting, and unset
     * Strings appear as null.
     */
    @Override
    public String toString() {
        return "PayInfo{" + "uid=" + uid + ", zoneId=" + zoneId + ", serverId=" + serverId
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", roleVipLevel=" + roleVipLevel + ", currencyName=" + currencyName
                + ", productId=" + productId + ", productName=" + productName + ", productDesc="
                + productDesc + ", productQuantity=" + productQuantity + ", productUnitPrice="
                + productUnitPrice + ", totalAmount=" + totalAmount + ", payAmount=" + payAmount
                + ", customInfo=" + customInfo + ", gameTradeNo=" + gameTradeNo
                + ", gameCallbackUrl=" + gameCallbackUrl + "}";
    }
}
