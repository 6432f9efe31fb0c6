/*
 * Callback ListAdapter calls with an offer row's position on install tap.
 */
package com.dorvotia.utils;

public interface InstallApplication {
	public void Installapk(int Position);

}
