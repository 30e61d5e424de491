/*
 * Message codes passed as msg.what between the purchase worker thread and the helper's Handler;
 * each value must stay distinct because the handler selects its action by value.
 */
package com.app.alipay;

//通过handler传递的消息标识
public final class AlixId {
  //下载更新
  public final static int UPDATE_START	=100;
  public final static int UPDATE_END	=101;
  
  //生成订单信息
  public final static int ORDERINFO_START	=102;
  /**
   * ORDERINFO_END carries the server result code in arg1; PAY_END carries a Result in obj.
   */
  public final static int ORDERINFO_END		=103;
  //支付
  public final static int PAY_START	=104;
  public final static int PAY_END	=105;
  
  
  public final static int INSTALL_START	     =106;
  public final static int INSTALL_END		 =107;
  public final static int UPDATE_USER_START	 =108;
  public final static int UPDATE_USER_END	 =109;
  public final static int UPDATE_USER_SUCCESS =110;
  public final static int UPDATE_USER_FAIL =111;
  //更新界面
  public final static int UPDATE_VIEW =120;
  public final static int UPDATE_PRICE =121;
}
