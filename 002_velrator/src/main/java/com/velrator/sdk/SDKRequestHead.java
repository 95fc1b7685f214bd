/*
 * Request header of 24 String fields exchanged as JSON through fastjson. No field has an
 * initializer, so each is null until set, and the setters store values without any check. Most
 * getters pin their JSON key with JSONField to the exact field spelling. The four Spare_Field
 * getters carry no annotation and take the name fastjson derives from the getter.
 */
package com.velrator.sdk;

import com.alibaba.fastjson.annotation.JSONField;

public class SDKRequestHead {
	private String APP_Key;
	private String Serial_No;
	/**
	 * A String here, whereas DataContext holds Rndm_Num as a byte array. Moving a value between
	 * the two types needs an explicit conversion.
	 */
	private String Rndm_Num;
	private String APP_Token;
	private String MAC_Adr;
	private String IP_Adr;
	private String APP_VNo;
	private String APP_Sgn;
	private String Txn_ModDsc;
	private String SDK_VNo;
	private String SDK_Sgn;
	private String API_VNo;
	private String PD_VNo;
	private String Sgn;
	private String Rqs_Jrnl_No;
	/**
	 * Date and time are kept as two separate strings, and this class checks neither format.
	 */
	private String Rqs_Dt;
	private String Rqs_Tm;
	private String Mer_Name;
	private String Sub_Mer_Name;
	private String Sub_Mer_ID;
	private String Spare_Field1;
	private String Spare_Field2;
	private String Spare_Field3;
	private String Spare_Field4;

	/**
	 * The Mer_Name, Sub_Mer_Name and Sub_Mer_ID getters are annotated like the other header
	 * fields, so their keys keep the exact field spelling.
	 */
	@JSONField(name = "Mer_Name")
	public String getMer_Name() {
		return Mer_Name;
	}

	public void setMer_Name(String mer_Name) {
		Mer_Name = mer_Name;
	}

	@JSONField(name = "Sub_Mer_Name")
	public String getSub_Mer_Name() {
		return Sub_Mer_Name;
	}

	public void setSub_Mer_Name(String sub_Mer_Name) {
		Sub_Mer_Name = sub_Mer_Name;
	}

	@JSONField(name = "Sub_Mer_ID")
	public String getSub_Mer_ID() {
		return Sub_Mer_ID;
	}

	public void setSub_Mer_ID(String sub_Mer_ID) {
		Sub_Mer_ID = sub_Mer_ID;
	}

	/**
	 * Without JSONField, this key follows fastjson's default getter-name rule, which can differ
	 * from the literal Spare_Field1 spelling. The same applies to the other three spare fields.
	 */
	public String getSpare_Field1() {
		return Spare_Field1;
	}

	public void setSpare_Field1(String spare_Field1) {
		Spare_Field1 = spare_Field1;
	}

	public String getSpare_Field2() {
		return Spare_Field2;
	}

	public void setSpare_Field2(String spare_Field2) {
		Spare_Field2 = spare_Field2;
	}

	public String getSpare_Field3() {
		return Spare_Field3;
	}

	public void setSpare_Field3(String spare_Field3) {
		Spare_Field3 = spare_Field3;
	}

	public String getSpare_Field4() {
		return Spare_Field4;
	}

	public void setSpare_Field4(String spare_Field4) {
		Spare_Field4 = spare_Field4;
	}

	@JSONField(name = "APP_Key")
	public String getAPP_Key() {
		return APP_Key;
	}

	/**
	 * Setters accept null and overwrite any earlier value. Length and content are not checked
	 * anywhere in this class.
	 */
	public void setAPP_Key(String aPPKey) {
		APP_Key = aPPKey;
	}

	@JSONField(name = "Serial_No")
	public String getSerial_No() {
		return Serial_No;
	}

	public void setSerial_No(String serialNo) {
		Serial_No = serialNo;
	}

	/**
	 * Uses the same Rndm_Num key as DataContext, so both types write that key but with different
	 * value types.
	 */
	@JSONField(name = "Rndm_Num")
	public String getRndm_Num() {
		return Rndm_Num;
	}

	public void setRndm_Num(String rndm_Num) {
		Rndm_Num = rndm_Num;
	}

	@JSONField(name = "APP_Token")
	public String getAPP_Token() {
		return APP_Token;
	}

	public void setAPP_Token(String aPPToken) {
		APP_Token = aPPToken;
	}

	@JSONField(name = "MAC_Adr")
	public String getMAC_Adr() {
		return MAC_Adr;
	}

	public void setMAC_Adr(String mACAdr) {
		MAC_Adr = mACAdr;
	}

	@JSONField(name = "IP_Adr")
	public String getIP_Adr() {
		return IP_Adr;
	}

	public void setIP_Adr(String iPAdr) {
		IP_Adr = iPAdr;
	}

	@JSONField(name = "APP_VNo")
	public String getAPP_VNo() {
		return APP_VNo;
	}

	public void setAPP_VNo(String aPPVNo) {
		APP_VNo = aPPVNo;
	}

	@JSONField(name = "APP_Sgn")
	public String getAPP_Sgn() {
		return APP_Sgn;
	}

	public void setAPP_Sgn(String aPPSgn) {
		APP_Sgn = aPPSgn;
	}

	@JSONField(name = "Txn_ModDsc")
	public String getTxn_ModDsc() {
		return Txn_ModDsc;
	}

	public void setTxn_ModDsc(String txnModDsc) {
		Txn_ModDsc = txnModDsc;
	}

	@JSONField(name = "SDK_VNo")
	public String getSDK_VNo() {
		return SDK_VNo;
	}

	public void setSDK_VNo(String sDKVNo) {
		SDK_VNo = sDKVNo;
	}

	@JSONField(name = "SDK_Sgn")
	public String getSDK_Sgn() {
		return SDK_Sgn;
	}

	public void setSDK_Sgn(String sDKSgn) {
		SDK_Sgn = sDKSgn;
	}

	@JSONField(name = "API_VNo")
	public String getAPI_VNo() {
		return API_VNo;
	}

	public void setAPI_VNo(String aPIVNo) {
		API_VNo = aPIVNo;
	}

	@JSONField(name = "PD_VNo")
	public String getPD_VNo() {
		return PD_VNo;
	}

	public void setPD_VNo(String pDVNo) {
		PD_VNo = pDVNo;
	}

	/**
	 * Sgn is stored as given; nothing here computes or verifies it from the other fields.
	 */
	@JSONField(name = "Sgn")
	public String getSgn() {
		return Sgn;
	}

	public void setSgn(String sgn) {
		Sgn = sgn;
	}

	@JSONField(name = "Rqs_Jrnl_No")
	public String getRqs_Jrnl_No() {
		return Rqs_Jrnl_No;
	}

	public void setRqs_Jrnl_No(String rqs_Jrnl_No) {
		Rqs_Jrnl_No = rqs_Jrnl_No;
	}

	@JSONField(name = "Rqs_Dt")
	public String getRqs_Dt() {
		return Rqs_Dt;
	}

	/**
	 * The setter takes any string, including null, with no check against a date layout.
	 */
	public void setRqs_Dt(String rqsDt) {
		Rqs_Dt = rqsDt;
	}

	@JSONField(name = "Rqs_Tm")
	public String getRqs_Tm() {
		return Rqs_Tm;
	}

	public void setRqs_Tm(String rqsTm) {
		Rqs_Tm = rqsTm;
	}
}
