/*
 * Reuses the wallet list, with sign 1 for spending rows and the "consumption" callback type.
 */
package com.minovan.txy.Fragment;

/** 消费记录: the same wallet records shown as spending rows with their pay method. */
public class ConsumptionFragment extends RechargeFragment {
	public ConsumptionFragment() {
		type = "consumption";
		sign = 1;
	}
}
