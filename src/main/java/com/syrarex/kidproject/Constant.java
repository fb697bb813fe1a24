/*
 * Collects the string keys shared between screens. They mark where a screen was opened from and
 * whether a safe zone is being added or edited. They also name the safe-zone data fields and the
 * message detail values.
 */
package com.syrarex.kidproject;

public interface Constant {

	
	//判断从那个页面过来的
	String STARTFROM="STARTFROM";
	//新增安全区的标签
	String SAFEGROUND_ADD="ADD";
	//编辑安全区的标签
	String SAFEGROUND_EDIT="EDIT";
	//地址的key
	String SAFEADDRESS="SAFEADDRESS";
	//item所在的索引
	String ITEMINDEX="ITEMINDEX";
	
	
	
	//比列对象里面的key值
	String POSTION="postion";
	String FANWEI="fanwei";

    //安全区的id
	String id="id";
	//安全区的名字
	String alias="alias";
	//安全区的地址
    String addr="addr";
    //安全区的半径范围
    String radius="radius";
    /**
     * lat and latitude hold the same string, as do lng and longitude, so either name reads the
     * same key.
     */
    String lat="latitude";
    String lng="longitude";
    //从那个页面开始编辑
    String EDITFROM="edit_from";
  //安全区入区时间时间字符串的key
    String INZONETIME="inzonetime" ; 
  //安全区出区时间字符串的key
    String OUTZONETIME="outzonetime" ; 
    //安全区名字的key
    String ZONENAME="zonename" ; 
  //安全区数据封装对象，id
    String safezone_id="safezone_id";
    String days="days";
    String in_ts="in_ts";
    String out_ts="out_ts";
    String latitude="latitude";
    String longitude="longitude";
    String safezone_list="safezone_list";
    
    String INFO_POS="info_pos";//信息列表中，跳转推送详情页的标志
    String MESSAGETITLE="message_title";
    String MESSAGETIME="message_time";
    String MESSAGEDETAIL="message_detail";
    
    //从消息跳转添加或者权限的标志
    String ADDINFO="add_info";
    String UPDATEINFO="update_info";
    
    String AVAILABLE_TIME="available_time";
    
    
	
}
