/*
 * Holds one abuse-report option as an identifier and a description, both strings, set through the
 * two-argument constructor or the setters.
 */
package com.brarano.avmessage.Model;

public class AbuseTypeData {
	private String abuseReportID,abuseReportDesc;

	public AbuseTypeData(String abuseReportID,String abuseReportDesc){
		this.abuseReportID = abuseReportID;
		this.abuseReportDesc = abuseReportDesc;
	}
	/**
	 * Leaves both fields null until the setters run.
	 */
	public AbuseTypeData(){
		
	}
	public String getAbuseReportID() {
		return abuseReportID;
	}
	public void setAbuseReportID(String abuseReportID) {
		this.abuseReportID = abuseReportID;
	}
	public String getAbuseReportDesc() {
		return abuseReportDesc;
	}
	public void setAbuseReportDesc(String abuseReportDesc) {
		this.abuseReportDesc = abuseReportDesc;
	}

}
