package com.mn.dameinong.mall.model;

/**
 * 
 * 功能：商铺页面的列表项（目前只作为列表的元素类型使用）
 *
 */
public class MallList {

}
