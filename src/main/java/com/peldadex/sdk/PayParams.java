/*
 * Plain mutable holder of one payment request, with no checks. Every setter stores its value as
 * given; unset strings stay null and unset ints stay 0. PeldaDexProxy.getOrder puts every field
 * except orderID and channelSDKExtension into the order URL. It drops null strings but always
 * sends the three ints. PeldaDexSDK.onPayResult later reads orderID from the current params.
 */
package com.peldadex.sdk;

/**
 * The game's pay request. price is in fen. orderID, extension and channelSDKExtension come from
 * the server order when PeldaDexSDK.isGetOrder() is set.
 */
public class PayParams {
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * Example: an amount of 6.00 is stored as 600 and sent as the text "600".
	 */
	private int price;
	/**
	 * buyNum and coinNum are sent even when never set, as "0".
	 */
	private int buyNum;
	private int coinNum;
	private String currencyType;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String vip;
	/**
	 * The key that PeldaDexPay.removeOrder receives after a single game's payment reports 52001.
	 */
	private String orderID;
	private String extension;
	private String channelSDKExtension;
	/**
	 * The game's own order number, sent as gameOrderId; it is separate from orderID.
	 */
	private String gameOrderId;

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

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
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

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getChannelSDKExtension() {
		return channelSDKExtension;
	}

	public void setChannelSDKExtension(String channelSDKExtension) {
		this.channelSDKExtension = channelSDKExtension;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}
}
