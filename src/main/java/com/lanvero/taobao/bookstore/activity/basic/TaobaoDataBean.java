package com.lanvero.taobao.bookstore.activity.basic;

import java.io.Serializable;

/**
 * @ClassName: TaobaoDataBean
 * @Description: 数据Bean的基类
 * 
 * 
 */
public class TaobaoDataBean implements Serializable {}
