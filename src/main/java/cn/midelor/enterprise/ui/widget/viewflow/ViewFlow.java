package cn.midelor.enterprise.ui.widget.viewflow;

/**
 * 图片轮播控件；收银台只声明了这个类型的字段，没有使用
 */
public class ViewFlow
{
}
