/*
 * A data holder for the seller's account: public fields, with getters and setters for most of
 * them. headImg, headimgurl and cardId have only a setter, and id has no accessor at all. There is
 * no logic besides storing values. BaseApplication.setUser saves a whole User through FinalDb, so
 * each field here is part of the stored row.
 */
package com.alvoro.model;

import java.math.BigDecimal;

/**
 * The logged-in seller, stored by afinal so the splash can restore it.
 */
public class User {
	/**
	 * Has no getter or setter and is written only directly or by the database layer.
	 */
	public int id;
	public String userid;
	public String myAccount;
	public String userName;
	public String name;
	public String password;
	public String phone;
	public String headImg;
	/**
	 * The fee rate is an exact decimal, while the balances below are kept as text.
	 */
	public BigDecimal feeRate;
	public String balance;
	public String availBalance;
	/**
	 * An int, so it reads 0 when never set.
	 */
	public int accountStatus;
	public String nickname;
	public String openid;
	public String headimgurl;
	public String cardId;
	public String bankcard_used;
	public String bankcard;
	public String bankname;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(String myAccount) {
		this.myAccount = myAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public BigDecimal getFeeRate() {
		return feeRate;
	}

	public void setFeeRate(BigDecimal feeRate) {
		this.feeRate = feeRate;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAvailBalance() {
		return availBalance;
	}

	public void setAvailBalance(String availBalance) {
		this.availBalance = availBalance;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getBankcard_used() {
		return bankcard_used;
	}

	public void setBankcard_used(String bankcard_used) {
		this.bankcard_used = bankcard_used;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
}
