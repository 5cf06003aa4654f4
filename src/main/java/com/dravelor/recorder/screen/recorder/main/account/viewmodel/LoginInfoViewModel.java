/*
 * Exposes four account-info LiveData streams, obtained from an AccountHelper, so views can observe
 * them. The ViewModel fetches each stream once when it is built. Each observe method attaches a
 * caller's observer to one stream, bound to a lifecycle owner. The constructor is private, so
 * instances come only from the nested factory, which holds the repository.
 */
package com.dravelor.recorder.screen.recorder.main.account.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.model.LoginInfoItem;

public class LoginInfoViewModel extends ViewModel {

    private final LiveData<LoginInfoItem> firstInfo;
    private final LiveData<LoginInfoItem> secondInfo;
    private final LiveData<LoginInfoItem> thirdInfo;
    private final LiveData<LoginInfoItem> fourthInfo;

    private AccountHelper repository;

    /**
     * Each stream is fetched once here, so every observe call attaches to the same LiveData
     * instance for the life of this ViewModel.
     */
    private LoginInfoViewModel(AccountHelper repository) {
        this.repository = repository;
        firstInfo = this.repository.getFirstInfo();
        secondInfo = this.repository.getSecondInfo();
        thirdInfo = this.repository.getThirdInfo();
        fourthInfo = this.repository.getFourthInfo();
    }

    /**
     * The owner's lifecycle controls delivery: the observer is removed automatically when the
     * owner is destroyed.
     */
    public void observeFirst(LifecycleOwner lifecycleOwner, Observer<LoginInfoItem> observer) {
        firstInfo.observe(lifecycleOwner, observer);
    }

    public void observeSecond(LifecycleOwner lifecycleOwner, Observer<LoginInfoItem> observer) {
        secondInfo.observe(lifecycleOwner, observer);
    }

    public void observeThird(LifecycleOwner lifecycleOwner, Observer<LoginInfoItem> observer) {
        thirdInfo.observe(lifecycleOwner, observer);
    }

    public void observeFourth(LifecycleOwner lifecycleOwner, Observer<LoginInfoItem> observer) {
        fourthInfo.observe(lifecycleOwner, observer);
    }


    // Factory that hands the account repository to LoginInfoViewModel.
    public static class LoginInfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        /**
         * The repository is held here so that create can pass it to the private constructor.
         */
        private final AccountHelper repository;

        public LoginInfoViewModelFactory(AccountHelper repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested modelClass is not checked. A LoginInfoViewModel is built with the
            // stored repository and cast to T.
            return (T) new LoginInfoViewModel(repository);
        }
    }
}
