/*
 * Marks presenters for keyword input; it adds no members to Holder<T>.
 */
package app.player.presenter;

import app.holder.Holder;

public interface KeywordPresenter<T> extends Holder<T> {

}
