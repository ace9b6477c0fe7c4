/*
 * An empty abstract subtype that adds nothing to BaseFragment.
 */
package com.ralrilor.app.ivideo.ui.base;

public abstract class DynamicDisplayBaseFragment extends BaseFragment {
}
