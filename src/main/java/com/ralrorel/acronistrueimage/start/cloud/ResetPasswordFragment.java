/*
 * Password-reset form built on the credentials form. Its button is enabled for any non-empty
 * login, and a click sends the reset through the host activity with this fragment as the engine's
 * future callback. done receives either a PasswordResetException or null. Null is success, which
 * opens sign-in with the same login and shows a confirmation; known reasons become inline login
 * errors, and an unknown failure opens a retry dialog. The static helpers are shared with the
 * retry path in ResetErrorRetryListener.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.exceptions.PasswordResetException;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class ResetPasswordFragment extends CredentialsFormFragment implements NativeEngine.FutureCallback {

    /**
     * The engine delivers the outcome as an Object. The cast accepts only null or a
     * PasswordResetException; anything else throws ClassCastException.
     */
    @Override
    public void done(Object o) {
        ResetPasswordFragment.this.onResetResult((PasswordResetException) o);
    }

    public static ResetPasswordFragment newInstance(String login) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        // The login goes under the "login" key, which the base form reads in bindViews to fill its
        // field.
        fragment.setArguments(UIHelper.createBundle("login", login));
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    public int getScrimColor() {
        return R.color.white;
    }

    @Override
    public CharSequence getToolbarTitle() {
        return getString(R.string.password_reset);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        TextView enterEmailView = (TextView) view.findViewById(R.id.enterEmail);
        enterEmailView.setText(getString(R.string.enter_email_to_reset, getString(R.string.company_name)));
        setButtonListener(new ResetPasswordClickListener(this));
    }

    /**
     * The base check runs first for its error clearing, and then its result is overwritten: any
     * non-empty login enables the button, with no email or password check. The email format is
     * checked on click instead.
     */
    @Override
    protected void updateButtonState() {
        super.updateButtonState();
        setButtonEnabled(!TextUtils.isEmpty(getLogin()));
    }

    public void onResetResult(PasswordResetException error) {
        SignInStartView listener = (SignInStartView) getListener();
        // Loading is hidden before the branch, so the progress started by requestReset ends on
        // every outcome.
        listener.hideLoading();
        if (error != null) {
            switch (error.getReason()) {
                case InvalidEmail:
                    showLoginError(R.string.email_not_valid);
                    break;
                case AccountDoesNotExist:
                    showLoginError(R.string.account_does_not_exist);
                    break;
                case UnknownFailure:
                    showResetErrorDialog(getFragmentManager(), getLogin());
                    break;
                // Any other reason leaves the form unchanged and shows no message.
                default:
                    break;
            }
        } else {
            showResetSuccess((SignInStartView) getListener(), getLogin());
        }
    }

    static void showResetErrorDialog(FragmentManager fragmentManager, String login) {
        DialogFragment dialog = new ResetErrorDialogFragment();
        // The login is stored so that ResetErrorRetryListener can send the request for it again.
        dialog.setArguments(UIHelper.createBundle("login", login));
        dialog.show(fragmentManager, null);
    }

    /**
     * Shows the processing message first, then hands the request to the host; the result arrives
     * later through the callback.
     */
    static void requestReset(SignInStartView activity, String login,
                             NativeEngine.FutureCallback callback) {
        activity.showProgressRes(R.string.processing);
        activity.requestPasswordReset(login, callback);
    }

    /**
     * Pushes the sign-in form filled with the login, then shows the password_was_reset message.
     */
    static void showResetSuccess(SignInStartView listener, String login) {
        listener.openSignIn(login);
        listener.showMessageRes(R.string.password_was_reset);
    }
}
