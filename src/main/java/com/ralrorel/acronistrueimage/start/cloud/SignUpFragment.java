/*
 * Runs the sign-up form. It binds the scroll view, container, gift section and input section, then
 * sends credentials to the SignInStartView listener. Application state changes become progress,
 * field errors or dialogs. One second after binding, KeyboardLayoutRunnable shrinks the gift
 * section by the input section's height and then pins the container. While the fragment is
 * resumed, it listens for global layouts. The first time the keyboard shows after being hidden,
 * ScrollToInputRunnable scrolls to the input section. The package-private view fields are shared
 * with those helpers.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.graphics.Rect;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.SignInFailureDetails;
import com.ralrorel.observers.NativeApplicationObserver.ApplicationState.SignUpFailureDetails;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.UIHelper;

import java.util.Locale;

import pt.ptempresas.cloudbackup.R;

public class SignUpFragment extends CredentialsFormFragment implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * A scroll is posted only while this is true. Every layout pass with the keyboard hidden
     * sets it back to true.
     */
    private boolean scrollPending = true;

    /**
     * Package-private so that the animation helpers can read and resize these views. They stay
     * null until bindViews runs.
     */
    ViewGroup container;
    ScrollView scrollView;
    ViewGroup inputLayout;
    ViewGroup giftLayout;

    public static SignUpFragment newInstance()
    {
        return new SignUpFragment();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void bindViews(View itemView)
    {
        super.bindViews(itemView);

        scrollView = (ScrollView) itemView.findViewById(R.id.scroll_view);
        container = (ViewGroup) itemView.findViewById(R.id.container);
        giftLayout = (ViewGroup) itemView.findViewById(R.id.gift_layout);
        giftLayout.setVisibility(View.VISIBLE);
        inputLayout = (ViewGroup) itemView.findViewById(R.id.input_layout);
        inputLayout.setVisibility(View.VISIBLE);
        setButtonListener(new SignUpClickListener(this));
        UIHelper.colorImageView((ImageView) itemView.findViewById(R.id.giftbox_image));
        setLinkText(itemView, R.id.terms_of_use, R.string.terms_of_use, R.string.terms_of_use_href);
        setLinkText(itemView, R.id.privacy_policy, R.string.privacy_policy, R.string.privacy_policy_href);

        // Posted once per bindViews call. The runnable reads the view heights as they are laid out
        // one second later.
        giftLayout.postDelayed(new KeyboardLayoutRunnable(this), 1000L);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Added here and removed in onPause, so layout callbacks arrive only between resume and
        // pause.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
        // When the keyboard opens, the first layout pass posts a scroll and clears the flag. Later
        // passes with the keyboard still up do nothing. Once the keyboard closes, the flag is set
        // again, so the next opening scrolls again.
        if (isKeyboardShown(scrollView.getRootView()) && scrollPending)
        {
            scrollPending = false;
            scrollView.postOnAnimation(new ScrollToInputRunnable(this));
        }
        else if (!isKeyboardShown(scrollView.getRootView()))
        {
            scrollPending = true;
        }
    }

    private boolean isKeyboardShown(View rootView)
    {
        // The threshold is in dp. The root's bottom must sit more than 128 dp below the visible
        // frame's bottom to count as a shown keyboard. At density 3.0 that means more than 384 px.
        final int softKeyboardHeight = 128;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Builds a single HTML anchor. The link string is a format whose %s receives the language code
     * from getValidLanguage, and the label is the stringId text. LinkMovementMethod makes the link
     * clickable.
     */
    private void setLinkText(View rootView, int textId, int stringId, int linkId)
    {
        TextView termsOfUse = (TextView) rootView.findViewById(textId);
        termsOfUse.setLinkTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary));
        termsOfUse.setClickable(true);
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUse.setText(Html.fromHtml(String.format(
            "<a href=\"%s\">%s</a>",
            String.format(getString(linkId), AppHelper.getValidLanguage(Locale.getDefault())),
            getString(stringId))));
    }

    /**
     * Called by SignUpClickListener. The result arrives later through onStateChanged.
     */
    final void signUp()
    {
        ((SignInStartView) getListener()).hideKeyboard();
        ((SignInStartView) getListener()).signUp(new Credentials(getLogin(), getPassword()));
    }

    @Override
    public void onStateChanged(ApplicationState state)
    {
        super.onStateChanged(state);

        // Sign-in states are handled here as well as sign-up states. Each shows its own progress
        // text or sends failures to the matching handler.
        switch (state.Current)
        {
            case SigningUp:
                ((SignInStartView) getListener()).showProgressRes(R.string.signing_up);
                break;
            case SignUpFailed:
                ((SignInStartView) getListener()).hideLoading();
                handleSignUpFailure(((SignUpFailureDetails) state.TheDetails).Current);
                break;
            case SigningIn:
                ((SignInStartView) getListener()).showProgressRes(R.string.signing_in);
                break;
            case SignInFailed:
                ((SignInStartView) getListener()).hideLoading();
                handleSignInFailure(((SignInFailureDetails) state.TheDetails).Current);
                break;
        }
    }

    private void handleSignUpFailure(SignUpFailureDetails.Reason reason)
    {
        ((SignInStartView) getListener()).resetSignIn();
        switch (reason)
        {
            case TooShortPassword:
                showPasswordError(R.string.password_too_short);
                break;
            case InvalidEmail:
                showLoginError(R.string.invalid_email);
                break;
            case AccountAlreadyExists:
                showAccountExistsDialog();
                break;
            case UnknownFailure:
                showUnknownErrorDialog();
                break;
        }
    }

    /**
     * The reason is ignored, so every sign-in failure on this screen shows the same inherited
     * sign-in dialog.
     */
    private void handleSignInFailure(SignInFailureDetails.Reason reason)
    {
        ((SignInStartView) getListener()).resetSignIn();
        showSignInDialog();
    }

    /**
     * The dialog carries the typed login and password, so its retry repeats sign-up with them.
     */
    private void showUnknownErrorDialog()
    {
        SignInPromptDialog dialog = new SignInPromptDialog();
        dialog.setCredentials(getLogin(), getPassword());
        dialog.show(getFragmentManager(), null);
    }

    /**
     * When retried, AccountExistsDialog opens sign-in with the value it reads from its "login"
     * argument.
     */
    private void showAccountExistsDialog()
    {
        AccountExistsDialog dialog = new AccountExistsDialog();
        dialog.setCredentials(getLogin(), getPassword());
        dialog.show(getFragmentManager(), null);
    }
}
