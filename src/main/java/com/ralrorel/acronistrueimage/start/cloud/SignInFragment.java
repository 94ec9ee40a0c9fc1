/*
 * Provides the sign-in form, which sends the entered login and password to the SignInStartView
 * listener. It can also offer password recovery. It reacts to application state changes by showing
 * progress. Each sign-in failure reason maps to a message, a cleared password, a retry dialog, or
 * nothing beyond a reset. Layout fields and the sign-in dialog are inherited.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.view.View;
import android.widget.Button;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.SignInFailureDetails;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class SignInFragment extends CredentialsFormFragment
{
    public static SignInFragment newInstance(String login)
    {
        SignInFragment fragment = new SignInFragment();
        // Stores the login, which may be null, under the "login" argument key.
        fragment.setArguments(UIHelper.createBundle("login", login));

        return fragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_sign_in;
    }

    @Override
    public int getScrimColor()
    {
        return R.color.white;
    }

    @Override
    public CharSequence getToolbarTitle()
    {
        return getString(R.string.account);
    }

    @Override
    protected void bindViews(View itemView)
    {
        super.bindViews(itemView);
        setButtonListener(v -> onSignInClick(v));
        Button forgotPassword = itemView.findViewById(R.id.forgotPassword);
        // When disable_password_recovery is set, the link is hidden, so no reset can be started
        // from this screen.
        if (ConfigUtils.isEnabledSetting("disable_password_recovery"))
        {
            forgotPassword.setVisibility(View.GONE);
        }
        else
        {
            forgotPassword.setVisibility(View.VISIBLE);
            forgotPassword.setOnClickListener(v -> onForgotPasswordClick(v));
        }
    }

    void onSignInClick(View v)
    {
        signIn();
    }

    void onForgotPasswordClick(View v)
    {
        ((SignInStartView) getListener()).openResetPassword(getLogin());
    }

    /**
     * Hides the keyboard before submitting. The outcome arrives later through onStateChanged.
     */
    private void signIn()
    {
        ((SignInStartView) getListener()).hideKeyboard();
        ((SignInStartView) getListener()).signIn(new Credentials(getLogin(), getPassword()));
    }

    @Override
    public void onStateChanged(ApplicationState state)
    {
        super.onStateChanged(state);
        // States not listed here are left to the base class call above.
        switch (state.Current)
        {
            case SigningIn:
                ((SignInStartView) getListener()).showProgressRes(R.string.signing_in);
                break;
            case SignInFailed:
                ((SignInStartView) getListener()).hideLoading();
                // In SignInFailed the details are cast to SignInFailureDetails. Any other type
                // would throw ClassCastException.
                handleSignInFailure(((SignInFailureDetails) state.TheDetails).Current);
                break;
        }
    }

    private void handleSignInFailure(SignInFailureDetails.Reason reason)
    {
        ((SignInStartView) getListener()).resetSignIn();
        switch (reason)
        {
            case AccountDisabled:
                ((SignInStartView) getListener()).showMessageRes(R.string.account_disabled);
                break;
            case BackupPermissionsDenied:
                ((SignInStartView) getListener()).showMessageRes(R.string.partner_accounts_disabled);
                break;
            case InvalidCredentials:
                if (ConfigUtils.isCustomBuild())
                {
                    ((SignInStartView) getListener()).showMessageRes(R.string.invalid_credentials_custom);
                }
                else
                {
                    ((SignInStartView) getListener()).showMessageRes(R.string.invalid_credentials);
                }
                break;
            case PasswordExpired:
                ((SignInStartView) getListener()).showMessageRes(R.string.password_expired);
                // Clears only the password and keeps the login, so the user can type a new
                // password.
                setPassword((String) null);
                break;
            case UnknownFailure:
                // Unknown failures open the retry dialog instead of showing a message.
                showSignInDialog();
                break;
        }
    }
}
