/*
 * Handles the result of setting a default club for ClubsPresenter. On either outcome it clears the
 * presenter's request-in-progress flag. On success it asks the presenter to run onDefaultClubSet
 * on the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

class DefaultClubSetObserver extends BaseAppPresenter<ClubsActivity>.PresenterRxObserver<Boolean> {
	final ClubsPresenter presenter;

	DefaultClubSetObserver(ClubsPresenter presenter) {
		// The base observer is an inner class of the presenter, so it needs this qualified super
		// call to bind to its enclosing instance.
		presenter.super();
		this.presenter = presenter;
	}

	@Override
	public void onNext(Boolean success) {
		presenter.setExecutingRequest(false);
		presenter.runViewAction(() -> presenter.getView().onDefaultClubSet());
	}

	@Override
	public void onError(Throwable e) {
		// Base error handling runs first, then the flag is cleared.
		super.onError(e);
		presenter.setExecutingRequest(false);
	}
}
