package com.solsatra.android.GAND.GloftB3HP.installer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftB3HP.R;

/**
 * Puts one of the installer's screens up, on the UI thread: records it as the current layout,
 * binds each of its buttons to the installer's click listener (and lists it in the installer's
 * layout views), and fills its text where it tells the space needed or the error codes.
 */
class LayoutRunnable implements Runnable
{
	private GameInstaller installer;
	private int layoutId;
	private Context context;

	LayoutRunnable(GameInstaller installer, int layoutId, Context context)
	{
		this.installer = installer;
		this.layoutId = layoutId;
		this.context = context;
	}

	public void run()
	{
		View root = LayoutInflater.from(context).inflate(layoutId, null);
		installer.setContentView(root);
		installer.currentLayout = layoutId;
		bindButtons(root);

		TextView text = (TextView) root.findViewById(R.id.gi_text);
		if (text == null)
			return;

		switch (layoutId)
		{
			case R.layout.gi_layout_download_files_question:
				text.setText(installer.formatString(R.string.GI_DOWNLOAD_QUESTION, null, "" + installer.requiredMb));
				break;

			case R.layout.gi_layout_sd_space_info:
				text.setText(installer.formatString(R.string.GI_SD_SPACE, null, "" + installer.requiredMb));
				break;

			case R.layout.gi_layout_download_files_error:
				text.setText(installer.formatString(R.string.GI_DOWNLOAD_ERROR, "{CODE}", GameInstaller.m_prevErrorMessage.trim()));
				break;

			default:
				break;
		}
	}

	private void bindButtons(View view)
	{
		if (view instanceof Button)
		{
			view.setOnClickListener(installer.clickListener);
			if (installer.getLayoutViews() != null)
				installer.getLayoutViews().add(view);
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				bindButtons(((ViewGroup) view).getChildAt(i));
		}
	}
}
