/*
 * Shows HTML in a full-height window, either from a URL in the launching Intent's data or from a
 * raw resource used as a template whose {{name}} placeholders are filled from a serialized map
 * extra. The title comes from the Title extra, and createIntent builds the raw-resource form; the
 * caller has to add the template map or the URL to the Intent itself.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RawRes;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HTMLViewActivity extends BaseActivity {

    /**
     * Holds the raw resource id; a value of 0, or no value, selects loading from the Intent's data
     * URL instead.
     */
    public static final String RAW_RESOURCE_ID_EXTRA = "Raw Resource";

    public static final String TITLE_EXTRA = "Title";

    /**
     * Expected to hold a serializable Map from placeholder name to value.
     */
    public static final String TEMPLATE_PARAMETERS_EXTRA = "Template Parameters";

    private static final String TAG = HTMLViewActivity.class.getSimpleName();

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options, no menu
        return false;
    }

    public static Intent createIntent(Context context, String title, @RawRes int resourceId) {
        Intent intent = new Intent(context, HTMLViewActivity.class);

        intent.putExtra(TITLE_EXTRA, title);

        intent.putExtra(RAW_RESOURCE_ID_EXTRA, resourceId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html_view);

        WebView webView = (WebView) viewById(R.id.webView);

        final Bundle extras = getIntent().getExtras();

        // Without extras neither the title nor any content is set, and the page stays empty.
        if (extras != null) {
            setTitle(extras.getString(TITLE_EXTRA));

            String htmlContent;
            // 0 serves as the no-resource marker because a valid Android resource id is never 0.
            int rawResourceId = extras.getInt(RAW_RESOURCE_ID_EXTRA, 0);
            if (rawResourceId == 0){
                // We'll load from a Url
                Uri url = getIntent().getData();
                webView.loadUrl(url.toString());
            } else {
                // We'll get the string from a resource
                String htmlTemplate = readHtmlTemplate(rawResourceId);

                //noinspection unchecked
                Map<String, Object> templateParameters = (Map<String, Object>) extras.getSerializable(TEMPLATE_PARAMETERS_EXTRA);

                if (templateParameters != null) {
                    for (Map.Entry<String, Object> param : templateParameters.entrySet()) {
                        // For example, an entry version mapped to 2.1 turns every {{version}} into
                        // 2.1; placeholders that have no entry stay in the page as written.
                        String templateParam = "{{" + param.getKey() + "}}";
                        htmlTemplate = htmlTemplate.replace(templateParam, param.getValue().toString());
                    }
                }
                htmlContent = htmlTemplate;
                // The raw-resource base URL lets relative links and images in the HTML resolve to
                // other raw resources.
                webView.loadDataWithBaseURL("file:///android_res/raw/", htmlContent, "text/html", "UTF-8", null);
            }

        }

        Window window = getWindow();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The current attributes are copied first so that only the height changes and the window
        // keeps all its other settings.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
    }

    private String readHtmlTemplate(@RawRes int resourceId) {
        try {
            // A fresh stream is opened for this read and closed by Guava afterwards; its bytes are
            // decoded as UTF-8.
            return getRawByteSource(resourceId).asCharSource(Charsets.UTF_8).read();
        } catch (final Exception ex) {
            // Any failure yields an empty template, so the page loads blank instead of the
            // activity failing.
            Log.e(TAG, "Exception while reading HTML raw resource " + resourceId + ". Ignoring and using empty string", ex);
            return "";
        }
    }

    private ByteSource getRawByteSource(final @RawRes int rawResource) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                return getResources().openRawResource(rawResource);
            }
        };
    }
}
