package cn.midelor.enterprise.ui.adapter;

/**
 * 轮播图片的适配器；收银台只声明了这个类型的字段，没有使用
 */
public class ImageAdapter
{
}
