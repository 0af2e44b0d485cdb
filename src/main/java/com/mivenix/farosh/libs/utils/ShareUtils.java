/*
 * Exposes one shared instance offering four share channels. Names and icons come back as parallel
 * lists in the same index order, so a picker can map a tapped position to a share call. All link
 * channels go through shareText, which addresses the intent to one package and falls back to a
 * chooser. Voice files are handed over as a FileProvider content URI that the receiving app is
 * allowed to read.
 */
package com.mivenix.farosh.libs.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sharing of links and voice files. The messengers' own share kits are not part of the build, so
 * a link goes to the messenger's app through the system share intent (to any app that takes text
 * when the messenger is not installed). The channels, in order: WeChat, DingTalk, QQ, copy link.
 */
public final class ShareUtils {
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_DING = "com.alibaba.android.rimet";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    private static final ShareUtils INSTANCE = new ShareUtils();

    private ShareUtils() {
    }

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The channel names, in channel order.
     */
    public @NonNull ArrayList<String> getNames() {
        final Context context = FaroshApplication.getContext();
        // Keep this order in step with getIcons and with the share methods: index 0 WeChat, 1
        // DingTalk, 2 QQ, 3 copy link.
        return new ArrayList<>(Arrays.asList(
                context.getString(R.string.share_weixin),
                context.getString(R.string.share_ding),
                context.getString(R.string.share_qq),
                context.getString(R.string.share_copy)));
    }

    /**
     * The channel icons (drawable ids), in channel order.
     */
    public @NonNull ArrayList<Integer> getIcons() {
        // Same index order as getNames, so position n here is the icon for name n.
        return new ArrayList<>(Arrays.asList(
                R.drawable.ic_share_weixin,
                R.drawable.ic_share_ding,
                R.drawable.ic_share_qq,
                R.drawable.ic_share_copy));
    }

    /**
     * The flag is not used.
     */
    public void shareToWeixin(final @NonNull Activity activity, final @Nullable String url, final @Nullable String title, final boolean unused) {
        shareText(activity, PACKAGE_WEIXIN, url, title);
    }

    /**
     * The flag is not used.
     */
    public void shareToDing(final @NonNull Activity activity, final @Nullable String url, final @Nullable String title, final boolean unused) {
        shareText(activity, PACKAGE_DING, url, title);
    }

    public void shareToQQ(final @NonNull Activity activity, final @Nullable String url, final @Nullable String title) {
        shareText(activity, PACKAGE_QQ, url, title);
    }

    /**
     * Puts the text on the clipboard.
     */
    public void copy(final @NonNull Context context, final @Nullable String text) {
        // getSystemService can return null; the copy is then skipped without any feedback.
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        }
    }

    /**
     * Offers the audio file to any app that takes audio.
     */
    public void shareVoiceFile(final @NonNull String path, final @NonNull Activity activity) {
        final File file = new File(path);
        // A missing file is dropped without feedback.
        if (!file.exists()) return;
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority in the provider's XML.
        final Uri uri = FileProvider.getUriForFile(activity, FaroshUtils.authority(activity), file);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the file name.
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    private static void shareText(final Activity activity, final String packageName, final @Nullable String url, final @Nullable String title) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is set only when a title exists. The text below carries the title as well,
        // so apps that ignore subjects still show it.
        if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With title "T" and url "u" the text is "T\nu". With no title it is the url alone, which
        // may itself be null.
        intent.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + "\n" + url);
        intent.setPackage(packageName);
        // resolveActivity returns null when no activity in that package accepts a text/plain send.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return;
        }
        // Clearing the package widens the intent to every app that takes text. The chooser title
        // is the title, which may be null.
        intent.setPackage(null);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
