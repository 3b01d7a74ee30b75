package com.widget.schoolbusview;

/**
 * The host implements this. The argument is the getBusNo value of the tapped stop.
 */
public interface OnItemSelectListener {
	/**
	 * 当车站列表item被选中时，触发该事件
	 * @param stopName 车站名称
	 */
	public void onStopSelected(String stopName);
}
