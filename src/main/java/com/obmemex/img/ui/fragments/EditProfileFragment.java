/*
 * Lets the signed-in user view and change their profile. bindEvenListener binds the views, sets up
 * the toolbar and calls refreshProfile, which loads the profile, fills the form and stores it with
 * Hawk under "ME_PROFILE". A save tap sends the trimmed form values to DataManager.updateProfile,
 * stores the reply under the same key and closes the page. Both requests use the mDataManager
 * created in onCreate and end when the fragment is destroyed, so their callbacks check the bound
 * views for null.
 */
package com.obmemex.img.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.delegate.EditProfileDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@ViewId(id = R.style.Garras)
public class EditProfileFragment extends BaseFragment<EditProfileDelegate> {

    Unbinder unbinder;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.edit_layout) LinearLayout mEditLayout;
    @BindView(R.id.user_progress) ProgressBar mUserProgress;
    @BindView(R.id.save_edit_button) AppCompatButton mSaveButton;
    @BindView(R.id.username_edit_text) TextInputEditText mUsername;
    @BindView(R.id.first_name_edit_text) AppCompatEditText mFirstName;
    @BindView(R.id.last_name_edit_text) AppCompatEditText mLastName;
    @BindView(R.id.email_edit_text) AppCompatEditText mEmail;
    @BindView(R.id.portfolio_edit_text) AppCompatEditText mPortfolio;
    @BindView(R.id.instagram_edit_text) AppCompatEditText mInstagram;
    @BindView(R.id.location_edit_text) AppCompatEditText mLocation;
    @BindView(R.id.bio_edit_text) AppCompatEditText mBio;

    /**
     * Created once in onCreate, so it outlives view recreation and serves both the load and the
     * save request.
     */
    private DataManager mDataManager;

    public EditProfileFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to TCAgent under the class name, in pairs from onResume
        // and onPause.
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDataManager = new DataManager();
    }

    @Override public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        if(getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            mToolbar.setTitle(null);
            // The progress bar is hidden on both success and failure. On success every field is
            // filled from the loaded profile; on failure save is turned off.
            refreshProfile();
            // handle Action
            com.jakewharton.rxbinding2.view.RxView.clicks(mSaveButton)
                    .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        @SuppressLint("InflateParams")
                        public void accept(Object o) throws Exception {
                            // The form is hidden and the progress bar shown while saving.
                            // onFailure brings the form back.
                            mEditLayout.setVisibility(View.GONE);
                            mUserProgress.setVisibility(View.VISIBLE);
                            // Every field is sent, trimmed, even when empty. For example, a bio of
                            // "  hi  " is sent as "hi" and an empty location as "".
                            Map<String, Object> options = new HashMap<>();
                            options.put("username", mUsername.getText().toString().trim());
                            options.put("first_name", mFirstName.getText().toString().trim());
                            options.put("last_name", mLastName.getText().toString().trim());
                            options.put("email", mEmail.getText().toString().trim());
                            // The portfolio field is sent under "url", while refreshProfile fills
                            // it from portfolio_url.
                            options.put("url", mPortfolio.getText().toString().trim());
                            options.put("location", mLocation.getText().toString().trim());
                            options.put("bio", mBio.getText().toString().trim());
                            options.put("instagram_username", mInstagram.getText().toString().trim());
                            // This request ends only when the fragment is destroyed, so it can
                            // finish after the view is gone.
                            mDataManager.updateProfile(options)
                                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new SubscriberCallBack<Me>() {
                                        @Override
                                        public void onSuccess(Me user) {
                                            // The server's reply is passed under the same
                                            // "ME_PROFILE" key that refreshProfile uses. A page
                                            // already closed has no views left to update.
                                            com.orhanobut.hawk.Hawk.put("ME_PROFILE", user);
                                            if (mUserProgress == null) {
                                                return;
                                            }
                                            mUserProgress.setVisibility(View.GONE);
                                            showSnackbar(mSaveButton, getString(R.string.updated_profile_success));
                                            // Leaves the page right after the snackbar is shown on
                                            // mSaveButton.
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            // Restores the form with its typed values kept; no
                                            // error text is shown.
                                            if (mEditLayout != null) {
                                                mEditLayout.setVisibility(View.VISIBLE);
                                                mUserProgress.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Does nothing when no activity is attached. On success the profile is cached under
     * "ME_PROFILE" before the fields are filled.
     */
    private void refreshProfile() {
        if(getActivity() != null) {
            mDataManager.profile()
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallBack<Me>() {
                        @Override
                        public void onSuccess(Me me) {
                            // A page already closed has no form left to fill.
                            if (mUserProgress == null) {
                                return;
                            }
                            mUserProgress.setVisibility(View.GONE);
                            com.orhanobut.hawk.Hawk.put("ME_PROFILE", me);
                            mUsername.setText(me.username);
                            mFirstName.setText(me.first_name);
                            mLastName.setText(me.last_name);
                            mEmail.setText(me.email);
                            mPortfolio.setText(me.portfolio_url);
                            mInstagram.setText(me.instagram_username);
                            mLocation.setText(me.location);
                            mBio.setText(me.bio);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Without the profile the form stays empty, and saving it would send
                            // empty fields, so save is turned off.
                            if (mUserProgress != null) {
                                mUserProgress.setVisibility(View.GONE);
                                mSaveButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }
    }

    @OnClick(R.id.toolbar)
    public void onViewClicked() {
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which the null checks in both request callbacks rely
        // on.
        unbinder.unbind();
    }

    @Override
    protected Class<EditProfileDelegate> getDelegateClass() {
        return EditProfileDelegate.class;
    }
}
