package com.qb.listener;

public interface Callback {
	
	/**
	 * Outcome handed to onResult: resultCode holds SUCCEED, FAIL or ERROR, and data may be null.
	 */
	public class Result {
		
		public static final int SUCCEED = 9999;
		public static final int FAIL = 9998;
		public static final int ERROR = 9997;
		
		public int resultCode;
		public Object data;

		public Result(int resultCode, Object data) {
			super();
			this.resultCode = resultCode;
			this.data = data;
		}
		
		public String toString(){
			return "[resultCode: " + resultCode + 
					" data: " + (data == null ? "null" : data.toString()) + "]";
		}
	}
	
	public abstract void onResult(Result result);
	
	
}
