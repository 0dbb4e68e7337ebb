/*
 * Shows the pack types as tappable items and opens a packs screen for the chosen type.
 * onCreateView inflates the layout, restores the saved type id into Game.packs, builds the items
 * through setTypesAdapter and registers as an observer of Game.pack_types, so a model change
 * rebuilds them through update. More than three types go into a ListView with the current type
 * checked; three or fewer become equal-width children of a LinearLayout. While the view exists the
 * parent's top view gets a header color, which onDestroyView resets to transparent when it also
 * unregisters the observer.
 */
package com.telvevel.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.Locale;
import com.telvevel.models.PackType;
import com.telvevel.models.PackTypesModel;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PackTypesFragment extends Fragment implements Observer {

    public static final String TAG = "PacksFragment";
    private ListView packTypesList;
    private LinearLayout packTypesLinearLayout;
    private ArrayList<PackType> typesList;
    private PackTypesListAdapter typesListAdapter;

    private View view;
    private View titleBar;

    public PackTypesFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the current type id so that onCreateView can put it back into Game.packs after the
        // fragment is recreated.
        outState.putInt("selected_type", Game.packs.getTid());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is kept in a field because setTypesAdapter finds its child views through it and
        // onDestroyView unbinds its drawables.
        view = inflater.inflate(R.layout.pack_types_fragment, container, false);
        this.titleBar = view.findViewById(R.id.sub_header_bar);

        this.titleBar.setVisibility(View.VISIBLE);

        // The restore runs before setTypesAdapter so that the checked row matches the saved type
        // rather than the default one.
        if(savedInstanceState != null) {
            Game.packs.setType(savedInstanceState.getInt("selected_type"));
        }

        setTypesAdapter(Game.packs.getTid());

        // Registered only after the first build, and paired with deleteObserver in onDestroyView
        // so that update never touches a destroyed view.
        Game.pack_types.addObserver(this);
        Fragment playFragment = getParentFragment();

        if(playFragment != null) {
            // The header color goes on the parent fragment's top view, outside this fragment's own
            // layout.
            View topView = playFragment.getView().findViewById(R.id.top_fragment);
            if(topView != null) {
                topView.setBackgroundColor(Res.getColor(R.color.pack_types_header_background));
            }
        }

        return view;
    }

    private void setTypesAdapter(int tid) {

        // Both containers are looked up again on each call because update calls this method again,
        // and each branch below shows one of them and sets the other to GONE.
        packTypesList = (ListView) view.findViewById(R.id.pack_types_list);
        packTypesLinearLayout = (LinearLayout) view.findViewById(R.id.pack_types_linear_layout);

        // This one list backs the adapter and both click handlers, so an item's position is also
        // its index here.
        typesList = Game.pack_types.getPrioritizedTypesList(Locale.getUserLocale());
        typesListAdapter = new PackTypesListAdapter(this, typesList);

        // Few types are laid out side by side instead of in a list
        boolean useLinearLayout = false;
        // With 3 types they are laid out side by side; with 4 they go into the list.
        if (typesList.size() <= 3) {
            useLinearLayout = true;
        }

        if (!useLinearLayout) {

            packTypesLinearLayout.setVisibility(View.GONE);
            packTypesList.setVisibility(View.VISIBLE);

            packTypesList.setAdapter(typesListAdapter);
            packTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Utils.playSound(view.getContext(), R.raw.clickbtn);
                    // The position i from the ListView indexes straight into typesList.
                    openPacksFragment(typesList.get(i).getTid());
                }
            });

            // Linear search for the current type id: if tid 7 is the third entry, position becomes
            // 2; if it is not found, no row is checked.
            int position = -1;
            int index = -1;
            for (PackType type : typesList) {
                index++;
                if (type.getTid() == tid) {
                    position = index;
                    break;
                }
            }
            if (position > -1) {
                packTypesList.setItemChecked(position, true);
            }
        }
        else {
            packTypesList.setVisibility(View.GONE);
            packTypesLinearLayout.setVisibility(View.VISIBLE);

            final LinearLayout typesLayout = packTypesLinearLayout;
            // The weight sum equals the count and each child gets weight 1, so each of 3 types
            // takes a third of the width.
            typesLayout.setWeightSum(typesList.size());
            // Clears the children from the previous build so that a rebuild from update doesn't
            // add duplicates.
            typesLayout.removeAllViewsInLayout();
            for (int i = 0; i < typesListAdapter.getCount(); i++) {

                // A null convertView forces a fresh view. Passing typesLayout as parent gives it
                // LinearLayout params, which makes the cast on the next line valid.
                final View itemView = typesListAdapter.getView(i, null, typesLayout);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                lp.weight = 1;
                itemView.setLayoutParams(lp);
                // The tag stores the index, so the listener can find its type from the clicked
                // view alone.
                itemView.setTag(i);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        Utils.playSound(v.getContext(), R.raw.clickbtn);
                        openPacksFragment(typesList.get(position).getTid());
                    }
                });

                // The image size depends on the measured sizes of the item and its right side,
                // which exist only after layout.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        int width = itemView.getWidth();
                        itemView.getHeight();

                        View imageView = itemView.findViewById(R.id.type_image_view);
                        View rightSide = itemView.findViewById(R.id.right_side);


                        if (imageView != null && rightSide != null) {

                            // Square image, as tall as the right side but no wider than 45% of the item
                            int imageHeight = rightSide.getHeight();
                            // Example: an item 400 wide caps the image at 180; a right side 220
                            // tall gives a 180 by 180 image, one 150 tall gives 150 by 150.
                            int imageDefWidth = (int) (0.45F * width);
                            imageHeight = imageHeight > imageDefWidth ? imageDefWidth : imageHeight;
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = imageHeight;
                            lp.height = imageHeight;
                            imageView.setLayoutParams(lp);
                        }

                        // The listener removes itself after its first run so that later layout
                        // passes don't resize the image again. API 16 renamed the removal method.
                        if (Build.VERSION.SDK_INT >= 16) {
                            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                typesLayout.addView(itemView);
            }
        }

    }

    private void openPacksFragment(int type) {
        FragmentManager fragmentManager = getFragmentManager();
        // The back stack entry lets back return to the types. commitAllowingStateLoss lets the
        // commit go ahead even after state has been saved.
        fragmentManager.beginTransaction()
                .replace(R.id.bottom_fragment, PacksFragment.newInstance(type), "PacksFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Game.pack_types.deleteObserver(this);

        Utils.unbindDrawables(this.view);

        Fragment playFragment = getParentFragment();

        if(playFragment != null) {
            View topView = playFragment.getView().findViewById(R.id.top_fragment);
            if(topView != null) {
                topView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only notifications from a PackTypesModel trigger a rebuild, and the rebuild uses the
        // type id currently held by Game.packs.
        if (observable instanceof PackTypesModel) {
            setTypesAdapter(Game.packs.getTid());
        }
    }

    public static PackTypesFragment newInstance() {
        return new PackTypesFragment();
    }
}
