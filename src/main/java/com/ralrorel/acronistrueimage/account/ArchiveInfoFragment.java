/*
 * Shows a summary of one backup archive: its name, the last backup time, and an icon. The icon is
 * an encrypted image when a password is needed, otherwise a device icon chosen from OS type and
 * device type. newInstance packs the archive fields into the arguments bundle, with enums as
 * ordinals, and onCreate reads them back, so the keys and enum order must match between the two.
 * When a parent fragment is being removed, this view stays on screen for the length of the
 * parent's next animation.
 */
package com.ralrorel.acronistrueimage.account;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.DeviceType;
import com.ralrorel.engine.OSType;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.DeviceUtils.DeviceResourceSize;
import com.ralrorel.utils.UIHelper;

import java.lang.reflect.Field;
import java.util.Date;

import pt.ptempresas.cloudbackup.R;

public class ArchiveInfoFragment extends AnalyticsFragment {

    /**
     * Platform medium animation time, read once when the class loads. It is the fallback duration
     * when the parent's animation can't be read.
     */
    private static final int animDuration = AppContext.getApplication().getResources().getInteger(
            android.R.integer.config_mediumAnimTime);

    private OSType osType;
    private String archiveName;
    private Date lastBackupTime;
    private DeviceType deviceType;
    private boolean encrypted;
    private boolean passwordRequired;

    public static ArchiveInfoFragment newInstance(ArchiveItem archive) {
        ArchiveInfoFragment fragment = new ArchiveInfoFragment();
        Bundle args = new Bundle();
        // Stored as an ordinal. onCreate indexes values() with it, so reordering OSType or
        // DeviceType constants would restore a different value.
        args.putInt("os_type", archive.getOSType().ordinal());
        args.putString("archive_name", archive.getArchiveName());
        args.putSerializable("last_backup_time", archive.getLastBackupTime());
        args.putInt("device_type", archive.getDeviceType().ordinal());
        args.putBoolean("encrypted", archive.isEncrypted());
        args.putBoolean("pass_req", archive.isPasswordRequired(true));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments() is null for an instance made without newInstance, so these reads require
        // that factory.
        this.osType = OSType.values()[arguments.getInt("os_type")];
        this.archiveName = arguments.getString("archive_name");
        this.lastBackupTime = (Date) arguments.getSerializable("last_backup_time");
        this.deviceType = DeviceType.values()[arguments.getInt("device_type")];
        this.encrypted = arguments.getBoolean("encrypted");
        this.passwordRequired = arguments.getBoolean("pass_req");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_clear_device, container, false);
        AppCompatImageView image = (AppCompatImageView) layout.findViewById(R.id.deviceIcon);
        TextView deviceName = (TextView) layout.findViewById(R.id.deviceName);
        TextView lastBackup = (TextView) layout.findViewById(R.id.lastBackup);

        deviceName.setText(this.archiveName);
        lastBackup.setText(getString(R.string.last_version,
                UIHelper.lastBackupToString(getContext(), this.lastBackupTime)));
        lastBackup.setVisibility(View.VISIBLE);
        // The large encrypted image is used only when the archive is both encrypted and needs a
        // password. Its size depends on whether the device is a tablet.
        if (encrypted && passwordRequired) {
            image.setImageResource(Device.isTablet() ? R.drawable.ic_encrypted_384 : R.drawable.ic_encrypted_192);
        } else {
            DeviceResourceSize size = Device.isTablet() ? DeviceResourceSize.XLarge : DeviceResourceSize.Large;
            int deviceIcon = DeviceUtils.getOSTypeResource(osType, deviceType, null, false, size);
            // A non-positive id means no icon was found, and the layout's default image stays.
            if (deviceIcon > 0) {
                image.setImageResource(deviceIcon);
            }
        }

        // Set lock visibility
        layout.findViewById(R.id.encrypted).setVisibility(encrypted ? View.VISIBLE : View.INVISIBLE);

        return layout;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        Fragment parent = getParentFragment();
        // While the parent is being removed, an alpha animation from 1 to 1 keeps this child fully
        // drawn for the parent's exit time, instead of letting the child vanish before the
        // parent's transition ends.
        if (!enter && parent != null && parent.isRemoving()) {
            animation = new AlphaAnimation(1, 1);
            animation.setDuration(getNextAnimDuration(parent, animDuration));
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    private static long getNextAnimDuration(Fragment fragment, long defValue) {
        try {
            // Reads the support Fragment's private "mNextAnim" field by reflection to find the
            // parent's pending animation resource. A missing field, a blocked access or an unknown
            // resource (such as 0) all fall back to defValue.
            Field nextAnim = Fragment.class.getDeclaredField("mNextAnim");
            nextAnim.setAccessible(true);
            int nextAnimResource = nextAnim.getInt(fragment);
            Animation nextAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
            return nextAnimation == null ? defValue : nextAnimation.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e) {
            return defValue;
        }
    }
}
