/*
 * Builds the support screen from the "support_page" config object: an optional text block, a list
 * of configured links, and company rows for phone, website, support and terms. Company details are
 * shown first from a JSON string cached in shared preferences. A server fetch is then started, and
 * its result goes to an AboutCompanyInfoListener built with this fragment, the inflater and the
 * root view. populateCompanyInfo can run more than once on the same view. Each pass clears its own
 * containers and drops the earlier terms row, so rows are replaced rather than stacked.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.CompanyInfo;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class AboutFragment extends AnalyticsFragment {

    private static final String TAG = AboutFragment.class.getName();
    /**
     * Set at the start of onCreateView and read by setupAboutText, so that method must only run
     * after this is assigned.
     */
    private JSONObject supportConfig;
    /**
     * The terms row added by the last populateTerms pass. It stays null when no company info was
     * given or its terms URL was empty, because addItem then returns null.
     */
    private View termsView;
    /**
     * Starts invisible and is shown only while a server fetch is in flight.
     */
    private ProgressBar progressBar;

    @Inject
    EngineServiceApi engineProvider;

    /**
     * Lifecycle method, override in children.
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills engineProvider. This must happen before onCreateView, which reaches the engine
        // through it in loadCompanyInfoFromServer.
        AppContext.getAppComponent().inject(this);
    }

    /**
     * Lifecycle method, override in children.
     *
     * @param inflater           Inflater.
     * @param container          Container
     * @param savedInstanceState Saved state.
     * @return Created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no config object comes back, nothing is inflated and the method falls through to
        // return null, so the fragment has no view.
        supportConfig = ConfigUtils.getEnabledObject("support_page", null);
        if (supportConfig != null) {
            View view = inflater.inflate(R.layout.fragment_about, container, false);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.INVISIBLE);

            setupAboutText(view);

            populateLinks(inflater, view, supportConfig.optJSONArray("links"));

            // With support data allowed, the cached copy is shown at once and then refreshed from
            // the server. With no cache it is null, and the company blocks stay hidden until the
            // fetch answers. Otherwise the company blocks are populated with null, which hides the
            // about-us block and adds no terms row.
            if (ConfigUtils.canLoadSupportPageData()) {
                populateCompanyInfo(inflater, view, loadCachedCompanyInfo());
                loadCompanyInfoFromServer(inflater, view);
            } else {
                populateCompanyInfo(inflater, view, null);
            }

            return view;
        } else {
            LogUtils.e(TAG, "onCreateView", new IllegalArgumentException("Not found 'about_page' object in config"));
        }
        return null;
    }

    /**
     * Hides the progress bar with an animation.
     */
    final void hideProgressBar() {
        // The call can arrive when the fragment is no longer shown. It is then skipped, so no
        // animation runs on a view that is off screen.
        if (isVisible()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
            progressBar.setAnimation(animation);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void loadCompanyInfoFromServer(final LayoutInflater inflater, final View view) {
        try {
            // The bar is shown before asking for the engine. If getEngine throws
            // EngineNullException, the bar is hidden again and the cached info shown earlier stays
            // on screen.
            progressBar.setVisibility(View.VISIBLE);
            engineProvider.getEngine().fetchCompanyInfo(new AboutCompanyInfoListener(this, inflater, view));
        } catch (EngineNullException e) {
            progressBar.setVisibility(View.INVISIBLE);
            LogUtils.e(TAG, "updateCompanyInfoFromServer", e);
        }
    }

    private CompanyInfo loadCachedCompanyInfo() {
        // Null when nothing is cached. The populate methods treat null as having no company info.
        String companyInfoString = AppHelper.getStringSharedPreference("company_info", null);
        if (companyInfoString != null) {
            return new CompanyInfo().fromJSONString(companyInfoString);
        }
        return null;
    }

    void populateCompanyInfo(LayoutInflater inflater, View view, CompanyInfo companyInfo) {
        // About-us rows come before the terms row. Both methods accept a null companyInfo.
        populateAboutUs(inflater, view, companyInfo);
        populateTerms(inflater, view, companyInfo);
    }

    /**
     * Populates text at top of the about fragment
     *
     * @param view Root view
     */
    private void setupAboutText(View view) {
        ViewGroup handlerView = (ViewGroup) view.findViewById(R.id.layout_about_text);
        // Hidden by default. It is shown only when the config "text" value names a string resource
        // that resolves. A missing key or an unknown name (id 0) leaves the block gone.
        handlerView.setVisibility(View.GONE);

        TextView about = (TextView) view.findViewById(R.id.text_about);
        String resText = supportConfig.optString("text", null);

        if (resText != null) {
            int stringId = AppHelper.getStringIdByName(getContext(), resText);
            if (stringId != 0) {
                about.setText(stringId);
                handlerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean bindText(TextView tv, String text) {
        // The view is hidden first and shown again only for non-empty text, so a reused row never
        // keeps stale text visible. The return value tells whether the view ended up visible.
        tv.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
        return tv.getVisibility() == View.VISIBLE;
    }

    /**
     * Bind icon to an image view.
     *
     * @param imageView - image view.
     * @param resId     - resource id.
     * @return <code>true</code> if success.
     */
    private boolean bindIcon(ImageView imageView, int resId) {
        imageView.setVisibility(View.GONE);
        // Only positive ids count as an icon. For example, addItem is called with 0 for the terms
        // row, so that row shows no image.
        if (resId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
            UIHelper.colorImageView(imageView);
        }
        return imageView.getVisibility() == View.VISIBLE;
    }

    private String simplifyLink(String link) {
        if (link != null) {
            try {
                URI uri = new URI(link);
                if (uri.getHost() == null) {
                    return link;
                }
                return uri.getHost() + uri.getPath();
            } catch (URISyntaxException e) {
                LogUtils.e(TAG, "simplifyLink", e);
                return link;
            }
        }
        return null;
    }

    /**
     * Adds a new about item to the about block.
     *
     * @param inflater Inflater.
     * @param root     Root view.
     * @param imageRes Image resource, if <code>0</code>, then image block is hidden.
     * @param title    Title, if <code>null</code> the title block is hidden.
     * @param link     Link to open on click, if empty, then no item is added.
     */
    private View addItem(LayoutInflater inflater, ViewGroup root, int imageRes, String title, String subtitle,
                         String link) {
        // Returns null and adds nothing when link is null or empty, so rows without a click target
        // never appear.
        ViewGroup item = null;
        if (!TextUtils.isEmpty(link)) {
            item = (ViewGroup) inflater.inflate(R.layout.fragment_about_item, root, false);

            if (!TextUtils.isEmpty(link)) {
                item.setOnClickListener(new LinkClickListener(getContext(), link));
            }

            bindIcon((ImageView) item.findViewById(R.id.image), imageRes);
            bindText((TextView) item.findViewById(R.id.text), title);
            bindText((TextView) item.findViewById(R.id.text_second), subtitle);

            root.addView(item);
        }
        return item;
    }

    /**
     * Populate about us block.
     *
     * @param inflater    Inflater.
     * @param root        Root view.
     * @param companyInfo Company info.
     */
    private void populateAboutUs(LayoutInflater inflater, View root, CompanyInfo companyInfo) {
        ViewGroup rootAboutUs = (ViewGroup) root.findViewById(R.id.layout_about_us);
        ViewGroup rootAboutUsItems = (ViewGroup) root.findViewById(R.id.layout_about_us_items);
        // Cleared first so that a later call with fresh company info replaces the earlier rows.
        rootAboutUsItems.removeAllViews();

        if (companyInfo != null) {
            // Set the company name to the Activity title
            if (getActivity() != null && !TextUtils.isEmpty(companyInfo.getCompanyName())) {
                getActivity().setTitle(companyInfo.getCompanyName());
            }

            String phone = companyInfo.getSupportPhone();
            // A null phone gives a null link, and addItem then skips the call row.
            String telLink = phone != null ? "tel:" + phone : null;
            addItem(inflater, rootAboutUsItems, R.drawable.ic_phone, getString(R.string.about_call_us),
                    phone, telLink);

            // The website and support rows show the shortened URL as subtitle and open the full
            // URL on click. A missing URL leaves its row out.
            String link = companyInfo.getHomeUrl();
            addItem(inflater, rootAboutUsItems, R.drawable.ic_about_website, getString(R.string.about_website),
                    simplifyLink(link), link);
            link = companyInfo.getSupportUrl();
            addItem(inflater, rootAboutUsItems, R.drawable.ic_about_support, getString(R.string.about_support),
                    simplifyLink(link), link);
        }

        // Show block only there are at least one about us item added.
        rootAboutUs.setVisibility(rootAboutUsItems.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void populateLinks(LayoutInflater inflater, View view, JSONArray links) {
        ViewGroup rootLinks = (ViewGroup) view.findViewById(R.id.layout_links);
        ViewGroup rootLinksItems = (ViewGroup) view.findViewById(R.id.layout_links_items);
        rootLinksItems.removeAllViews();

        // In each entry, the "icon", "text" and "link" values are resource names resolved through
        // AppHelper. Null entries are skipped. An entry whose link resolves to empty adds no row.
        if (links != null && links.length() > 0) {
            for (int i = 0; i < links.length(); i++) {
                JSONObject object = (JSONObject) links.opt(i);
                if (object != null) {
                    int image = AppHelper.getDrawableIdByName(getContext(), object.optString("icon"));
                    String title = AppHelper.getStringByName(getContext(), object.optString("text"));
                    String link = AppHelper.getStringByName(getContext(), object.optString("link"));
                    addItem(inflater, rootLinksItems, image, title, simplifyLink(link), link);
                }
            }
        }

        // Show block only there are at least one link item added.
        rootLinks.setVisibility(rootLinksItems.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void populateTerms(LayoutInflater inflater, View root, CompanyInfo companyInfo) {
        // The terms row goes into the main layout rather than into a block of its own. The
        // previous row is removed first so repeated passes keep at most one.
        ViewGroup layoutInfo = (ViewGroup) root.findViewById(R.id.layout);
        if (termsView != null) {
            layoutInfo.removeView(termsView);
        }

        if (companyInfo != null) {
            termsView = addItem(inflater, layoutInfo, 0, getString(R.string.about_terms), null, companyInfo.getTermsUrl());
        }
    }
}
