/*
 * Marks presenters that parse URLs; it adds no members to Holder<T>.
 */
package app.player.presenter;

import app.holder.Holder;

public interface ParsePresenter<T> extends Holder<T> {

}
