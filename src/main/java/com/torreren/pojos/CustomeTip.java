/*
 * Holds one reminder entry: the customer, the program and its type, the channel, how far ahead to
 * warn, and the creation and due times. Every member is a plain getter or setter with no checks,
 * so all fields stay null until set.
 */
package com.torreren.pojos;

public class CustomeTip{
		private Integer customeTipId;
		private Integer customerId;
		/**
		 * Kept as a String, so the type codes are stored as text such as "1" or "2".
		 */
		private String programType;//节目类型 1LiveTvVideoItem 2 BroadcastProgramRealation
		/**
		 * Which kind of id this holds depends on programType, so the two fields have to be set as
		 * a pair to be read correctly.
		 */
		private Integer programId;//节目id 1 LiveTvVideoItem 2 BroadcastProgramRealationId
		private String programName;//节目名
		private Integer liveVideoId;//频道Id
		private String liveVideoName;//频道名
		/**
		 * No unit is fixed in this class; the value is only stored and returned.
		 */
		private Integer beforeLimit;//提前多久提示
		/**
		 * Times are held as plain strings, and no format is enforced here.
		 */
		private String createTime;//提示创建时间
		private String tipTime;//提示时间
		/**
		 * temp1 to temp3 carry no meaning in this class.
		 */
		private String temp1;
		private String temp2;
		private String liveTime;//提示时间,本地使用
		private String temp3;
		
		public Integer getCustomeTipId() {
			return customeTipId;
		}
		public void setCustomeTipId(Integer customeTipId) {
			this.customeTipId = customeTipId;
		}
		public Integer getCustomerId() {
			return customerId;
		}
		public void setCustomerId(Integer customerId) {
			this.customerId = customerId;
		}
		public String getProgramType() {
			return programType;
		}
		public void setProgramType(String programType) {
			this.programType = programType;
		}
		public Integer getProgramId() {
			return programId;
		}
		public void setProgramId(Integer programId) {
			this.programId = programId;
		}
		public Integer getBeforeLimit() {
			return beforeLimit;
		}
		public void setBeforeLimit(Integer beforeLimit) {
			this.beforeLimit = beforeLimit;
		}
		public String getCreateTime() {
			return createTime;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public String getTipTime() {
			return tipTime;
		}
		public void setTipTime(String tipTime) {
			this.tipTime = tipTime;
		}
		public String getTemp1() {
			return temp1;
		}
		public void setTemp1(String temp1) {
			this.temp1 = temp1;
		}
		public String getTemp2() {
			return temp2;
		}
		public void setTemp2(String temp2) {
			this.temp2 = temp2;
		}
		public String getTemp3() {
			return temp3;
		}
		public void setTemp3(String temp3) {
			this.temp3 = temp3;
		}
		public String getProgramName() {
			return programName;
		}
		public void setProgramName(String programName) {
			this.programName = programName;
		}
		public Integer getLiveVideoId() {
			return liveVideoId;
		}
		public void setLiveVideoId(Integer liveVideoId) {
			this.liveVideoId = liveVideoId;
		}
		public String getLiveVideoName() {
			return liveVideoName;
		}
		public void setLiveVideoName(String liveVideoName) {
			this.liveVideoName = liveVideoName;
		}
		public String getLiveTime() {
			return liveTime;
		}
		public void setLiveTime(String liveTime) {
			this.liveTime = liveTime;
		}

		
		
		

}
