/*
 * Base activity that offers archive password prompts while it is visible. It registers as a
 * password listener on start and removes itself on stop, so only started activities get requests.
 * A handled request shows a password fragment over the content frame and returns true. Any request
 * it declines returns false.
 */
package com.ralrorel.acronistrueimage;

import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;

import com.ralrorel.acronistrueimage.account.password.ArchivePasswordFragment;
import com.ralrorel.engine.Device;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

public class BaseActivity extends BackupActivity implements PasswordRequiredListener
{
    @Override
    protected void onStart()
    {
        super.onStart();

        engine.addPasswordRequiredListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        engine.removePasswordRequiredListener(this);
    }

    @Override
    public boolean onArchivePasswordRequired(NativeApplicationObserver.ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgentHandler,NativeObserverHandlerBoolean observerHandlerBoolean)
    {
        // For this device's own archive, a MainActivity whose backup item is not selected leaves
        // the request unhandled.
        if (TextUtils.equals(archiveInfo.getId(), Device.getInstance().GetID())
                && (this instanceof MainActivity)
                && !((MainActivity) this).isBackupSelected())
        {
            return false;
        }

        // The prompt is put in content_frame, so a layout without it cannot host the prompt. The
        // missing frame is logged with a stack trace and the request is left unhandled.
        final View currentContent = findViewById(R.id.content_frame);

        if (null == currentContent)
        {
            LogUtils.e(getClass().getSimpleName(), "***Debug exception", new InflateException("No content_frame found"));
            return false;
        }

        ArchivePasswordFragment.newInstance(archiveInfo, passwordAgentHandler, observerHandlerBoolean).showIn(getSupportFragmentManager(), R.id.content_frame);
        return true;
    }

    @Override
    public boolean onAccountPasswordRequired()
    {
        // Account password requests are never handled here.
        return false;
    }
}
