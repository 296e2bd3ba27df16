// Stand-in of the game engine's activity (the engine is not part of this repository): only what
// MainActivity calls. It runs no engine; its content view is an empty RelativeLayout.
package com.ivolgamus.gear;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class GearActivity extends Activity
{
	private static GearActivity instance;
	private RelativeLayout root;

	// The engine's two start options; the stand-in has no engine to hand them to.
	public GearActivity(boolean option1, boolean option2)
	{
	}

	public static GearActivity getInstance()
	{
		return instance;
	}

	// The engine asks these on exit; the stand-in has no exit screen to show them on.
	public void setExitTexts(String question, String yes, String no)
	{
	}

	public RelativeLayout getRoot()
	{
		return root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		root = new RelativeLayout(this);
		setContentView(root);
	}
}
