/*
 * Presents one pack's logos as a swipeable pager, starting at a given logo. newInstance stores the
 * pack id and start position as arguments. onCreateView reads them, points the shared Game.logos
 * model at that pack and builds an adapter whose pages are LogoFragment instances for the pair
 * (packId, position). The fragment observes Game.logos and reloads the adapter's list when the
 * model changes. It also tints the pager's overscroll glow through reflection on private fields.
 */
package com.telvevel.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;
import com.telvevel.models.LogosModel;
import com.telvevel.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LogoFragmentPager extends Fragment implements Observer {
	public static final String TAG = "LogoFragmentPager";
	private PackLogoAdapter mAdapter;
	private ViewPager mPager;
    private View mView;
    private int packId;
    private int logoPos;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{

        mView = inflater.inflate(R.layout.logo_pager_fragment, container, false);
		
		mPager = (ViewPager) mView.findViewById(R.id.pager);
		// The arguments exist only when the fragment is created through newInstance; otherwise
		// getArguments returns null.
		packId = getArguments().getInt("packId");
		logoPos = getArguments().getInt("logoPos");
		
		// The pack id must be set before the adapter is built, because the adapter's constructor
		// reads getPackLogosArray.
		Game.logos.setPid(this.packId); // To get the corresponding pack logos
		
		mAdapter = new PackLogoAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		
		Game.logos.addObserver(this); // to change slider if pack changes

        // The position is set after the adapter is attached, so the pager can check it against the
        // logo count.
        mPager.setCurrentItem(logoPos);

        setEdgeGlowColor(mPager, Color.rgb(1,101,149));
        
        return mView;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        Game.logos.deleteObserver(this);
        Utils.unbindDrawables(mView);
    }

    /**
     * Set the color of the pager's over scroll edges.
     */
    public static void setEdgeGlowColor(ViewPager viewPager, int color) {
        // Reads ViewPager's private mLeftEdge and mRightEdge fields, then the mEdgeEffect field
        // inside each one, and tints it. Any reflection failure is swallowed, and the pager keeps
        // its default glow. Nothing happens below API 14.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Class<?> clazz = ViewPager.class;
                for (String name : new String[] {"mLeftEdge", "mRightEdge"}) {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    Object edge = field.get(viewPager); // android.support.v4.widget.EdgeEffectCompat
                    Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
                    fEdgeEffect.setAccessible(true);
                    setEdgeEffectColor((EdgeEffect) fEdgeEffect.get(edge), color);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set the color of edge effect.
     */
    @SuppressLint("NewApi")
    public static void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
        try {
            // From Lollipop on, the public setColor is used. On API 14 to 20, the private edge and
            // glow drawables get a SRC_IN colour filter, which paints their shape in the given
            // colour while keeping their alpha. Failures are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edgeEffect.setColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Field edgeField = EdgeEffect.class.getDeclaredField("mEdge");
                Field glowField = EdgeEffect.class.getDeclaredField("mGlow");
                edgeField.setAccessible(true);
                glowField.setAccessible(true);
                Drawable mEdge = (Drawable) edgeField.get(edgeEffect);
                Drawable mGlow = (Drawable) glowField.get(edgeEffect);
                mEdge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mGlow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mEdge.setCallback(null); // free up any references
                mGlow.setCallback(null); // free up any references
            }
        } catch (Exception e) {

        }
    }
	
	/**
	 * Maps each pager position to a new LogoFragment. Its page count comes from a cached copy of
	 * the pack's logo list.
	 */
	public class PackLogoAdapter extends FragmentStatePagerAdapter {
		 
		private ArrayList<Logo> logos_list;
		public PackLogoAdapter(FragmentManager fm) {
			super(fm);
			this.setLogoList();
		}
		
		/**
		 * The list must be refreshed before notifyDataSetChanged, because getCount reads only this
		 * cached list.
		 */
		public void setLogoList() {
			this.logos_list = Game.logos.getPackLogosArray();
		}
		
		@Override
		public int getCount() {
			return this.logos_list.size();
		}
 
		@Override
		public Fragment getItem(int position) {
			return LogoFragment.newInstance(packId, position);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof LogosModel) {
			// Reloads the list first and then notifies the adapter, so the pager sees the new
			// count.
			mAdapter.setLogoList();
			mAdapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * Packs the pack id and start position into the arguments that onCreateView reads.
	 */
	public static LogoFragmentPager newInstance(int pid, int lpos) {
		LogoFragmentPager frp = new LogoFragmentPager();
			Bundle args = new Bundle();
			args.putInt("packId", pid);
			args.putInt("logoPos", lpos);
			frp.setArguments(args);
		return frp;
		
	}
	
	
}
