/*
 * Declares a single no-argument callback that implementers supply for page-change notifications.
 */
package com.smart.remote.pagers;

public interface VerticalPagerListener {

	public void onPageChanged();
}
