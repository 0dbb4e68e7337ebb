/*
 * Shows one pack's logos in a grid under a header with the pack name and an answered/total count.
 * setView reads the packId argument, looks up the pack, points the shared Game.logos model at it
 * and attaches a new LogosGridAdapter. The fragment observes Game.logos, so any model change
 * rebuilds the grid. Tapping a cell replaces the bottom_fragment container with a
 * LogoFragmentPager opened at that position. While the grid is shown, the parent's top_fragment
 * area gets the pack header colour.
 */
package com.telvevel.game;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;
import com.telvevel.models.LogosModel;
import com.telvevel.models.Pack;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LogosGridFragment extends Fragment implements Observer {
	public static final String TAG = "LogosGridFragment";
	private ArrayList<Logo> logosArray;
	private TextView packStat, packTitle;
	private GridView gridView;
	private View titleBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		
		final View v = inflater.inflate(R.layout.logos_grid_fragment, container, false);
		
		this.packStat = (TextView) v.findViewById(R.id.sub_header_bar_progress);
		this.packTitle = (TextView) v.findViewById(R.id.sub_header_bar_title);
		this.gridView = (GridView) v.findViewById(R.id.gridView1);
		this.titleBar = v.findViewById(R.id.sub_header_bar);
		this.titleBar.setVisibility(View.VISIBLE);
		
		// The grid is filled before subscribing, because update fires only on later model changes.
		this.setView();
		Game.logos.addObserver(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Utils.playSound(v.getContext(), R.raw.clickbtn);
                LogosGridFragment.this.loadLogoFragment(position);
            }
        });

        // The parent may be missing or may not have created its view yet. Both cases are checked
        // before the tooltip is triggered and the header is tinted.
        PlayFragment parent = ((PlayFragment) getParentFragment());
        if(parent != null && parent.getView() != null){
            parent.triggerDailyToolTip();
        }

        if(parent != null && parent.getView() != null){
            View topView = parent.getView().findViewById(R.id.top_fragment);
            if(topView != null){
                topView.setBackgroundColor(Res.getColor(R.color.pack_types_header_background));
            }
        }

		return v;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        Game.logos.deleteObserver(this);
        Utils.unbindDrawables(gridView);

        // Puts the parent's header area back to transparent when the grid's view is torn down.
        Fragment parent = getParentFragment();
        if(parent != null){

            View topView = parent.getView().findViewById(R.id.top_fragment);
            if(topView != null){
                topView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
	

	public void setView() {
		
		int pid = getArguments().getInt("packId");
		
		Pack pack = Game.packs.getPack(pid);
		this.packTitle.setText(pack.getName());
		// Shows progress as answered over total, for example "12/50".
		this.packStat.setText(pack.getAnswersCount()+ "/" + pack.getLogosCount());
		
		// Game.logos is shared by several fragments. The pack id set here decides which pack's
		// logos getPackLogosArray returns.
		Game.logos.setPid(pid); // To get the corresponding pack logos
		this.logosArray = Game.logos.getPackLogosArray();

		
		LogosGridAdapter mAdapter = new LogosGridAdapter(getActivity(), this.logosArray);
		gridView.setAdapter(mAdapter);
		
		// We need this object for the grid images:
		boolean pauseOnScroll = false;
		// With both flags false, images keep loading while the grid scrolls or flings.
		boolean pauseOnFling = false;
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		gridView.setOnScrollListener(listener);
	}
	
	public void loadLogoFragment(int pos) {
		// The grid position is also the pager's start index. The pager loads the same pack's list,
		// so the indices line up.
		Logo logo = logosArray.get(pos);
		FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    
	    
			fragmentTransaction.replace(R.id.bottom_fragment,LogoFragmentPager.newInstance(logo.getPid(), pos),
                    LogoFragmentPager.TAG);


        // Adding to the back stack lets Back return to the grid. commitAllowingStateLoss commits
        // even after the activity has saved its state, at the cost of the change possibly not
        // being restored.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof LogosModel)
			this.setView();
	}
	

	/**
	 * Stores the pack id in the arguments that setView reads.
	 */
	public static LogosGridFragment newInstance(int pid) {
		LogosGridFragment fr = new LogosGridFragment();
			Bundle args = new Bundle();
			args.putInt("packId", pid);
			fr.setArguments(args);
		return fr;
	}
}
