/*
 * Plain holder of role data (id, name, server, level, all strings) and of payment data (order
 * number, amount, currency, payment type, product count and id). Only the four role fields have
 * setters in this class. toString prints all eleven fields for logs, with unset strings shown as
 * "null" and unset numbers as 0.
 */
package com.nortalio.sdk.data;

/**
 * 上报用的角色/支付资料，所有角色字段都是字符串（编号与等级也是）。
 * 支付字段未设置时：币种、支付方式为 null，数量为 0，由调用方给默认值。
 */
public class GBStatisticsParames {

	private String roleId;
	private String roleName;
	private String serverId;
	private String roleLevel;
	private String loginType;
	private String payOrderNumber;
	/**
	 * int, so an unset amount is 0 and cannot be told apart from a real zero.
	 */
	private int payAmount;
	private String currencyType;
	private String paymentType;
	private int productNum;
	private String productId;

	public GBStatisticsParames() {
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

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getPayOrderNumber() {
		return payOrderNumber;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public int getProductNum() {
		return productNum;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "GBStatisticsParames{" +
				"roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", serverId='" + serverId + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", loginType='" + loginType + '\'' +
				", payOrderNumber='" + payOrderNumber + '\'' +
				", payAmount=" + payAmount +
				", currencyType='" + currencyType + '\'' +
				", paymentType='" + paymentType + '\'' +
				", productNum=" + productNum +
				", productId='" + productId + '\'' +
				'}';
	}
}
