package com.telvevel.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telvevel.game.MainActivity;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.PackDownloadHelper;
import com.telvevel.models.Game;
import com.telvevel.models.Pack;
import com.telvevel.models.PacksModel;
import com.telvevel.models.UserModel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This class is responsible to detect user achievements such pack unlocking, 
 * pack completion, level up and all to fire this events to social networks if available.
 * 
 * This component will become an observer to observables Packs and User and 
 * depending of their changes it will fire the events nedded and show the corresponding 
 * dialogs to the user.
 * 
 * @see com.telvevel.models.PacksModel
 * @see com.telvevel.models.UserModel
 * @see com.telvevel.utils.Dialogs
 */
public class AchievementDetector implements Observer{
    public static final String TAG = "AchievementDetector";
    public LinkedHashMap<Integer, Boolean> currentUnlockedPacks;
    public LinkedHashMap<Integer, Boolean> currentCompletedPacks;
    public int currentLevel;
    public static boolean enabled;
    public FragmentActivity fragmentActivity;
    public FragmentManager fragManager;
    public static final int PACK_UNLOCK = 1;
    public static final int PACK_COMPLETE = 3;
    public static final int LEVEL_UP = 5;
    public static final int ENABLE_ALL = 7;
    
    /**
     * Class constructor.
     * @param fra_act The activity associated to this class.
     */
    public AchievementDetector(FragmentActivity fra_act){
        setFragmentActivity(fra_act); 
        
        Game.packs.addObserver(this);
        Game.user.addObserver(this);
        // This flag is static, so creating a detector re-enables dialogs for every instance.
        AchievementDetector.enabled = true;
        // Takes a snapshot of the current state so packs already unlocked or completed, and the
        // current level, are not announced as new.
        reload();
    }
    
    /**
     * Resets the internal data. 
     */
    public void reload(){
        currentLevel = Game.user.getLevel();
        
        Collection<Pack> packsList = Game.packs.getAllPacksList().values();
        currentUnlockedPacks = new LinkedHashMap<Integer, Boolean>();
        currentCompletedPacks = new LinkedHashMap<Integer, Boolean>();
        for(Pack pack : packsList){
            if(!pack.isLocked()) currentUnlockedPacks.put(pack.getPid(), true);
            if(pack.isCompleted()) currentCompletedPacks.put(pack.getPid(), true);
        }

    }
    
    /**
     * Free resources and remove the observability relations.
     * This must be called before deleting the object.
     */
    public void destroy(){
        // Without this, the models keep a reference to this detector, which keeps the activity
        // alive and may keep showing dialogs.
        Game.packs.deleteObserver(this);
        Game.user.deleteObserver(this);
    }
    
    /**
     * Sets the activity and gets the FragmentManager from it.
     * @param fra_act
     */
    public void setFragmentActivity(FragmentActivity fra_act) {
        this.fragmentActivity = fra_act;
        // With a null activity the check methods still track state but show and publish nothing.
        if(fra_act == null) fragManager = null;
        else fragManager = fragmentActivity.getSupportFragmentManager();
    }
    
    /**
     * Configures the FragmentActivity and FragmentManager to be used during the class lifetime.
     * @param fra_act
     * @param fr_man
     */
    public void configure(FragmentActivity fra_act, FragmentManager fr_man){
        // Unlike setFragmentActivity, the manager is taken as given and may belong to another
        // activity.
        this.fragmentActivity = fra_act;
        this.fragManager = fr_man; 
    }
    
    /**
     * Detects achievements of type PACK_UNLOCK and PACK_COMPLETE. 
     * It executes the appropriate actions to fire them to social networks if available and to show 
     * the corresponding dialogs to the user.
     */
    public void checkPacksAchievements(){
        Collection<Pack> packsList = Game.packs.getAllPacksList().values();
        for(Pack pack : packsList){
            // If one update both unlocks and completes a pack, the unlock is handled first and
            // both fire.
            if(!pack.isLocked() && !currentUnlockedPacks.containsKey(pack.getPid())){
                //User has unlocked this new pack.
                if(AchievementDetector.enabled && this.fragmentActivity != null){
                    // The activity must implement FbHelper.FbActivity and, below, be a
                    // MainActivity, or these casts throw ClassCastException.
                    FbHelper aux = ((FbHelper.FbActivity)fragmentActivity).getFbHelper();
                    aux.<Pack>publishOGAction("unlock", pack);
                    
                    Dialogs.packUnlockDialog(fragmentActivity, pack);
                   
                    PackDownloadHelper PDH = ((MainActivity)fragmentActivity).getPackDownloadHelper();
                    PDH.downloadNextPackInBackground(pack.getPid(), true);
                    
                }
                // The pack is recorded even when announcements are off or there is no activity, so
                // an unlock earned meanwhile is never announced later.
                currentUnlockedPacks.put(pack.getPid(), true);
            }
            if(pack.isCompleted() && !currentCompletedPacks.containsKey(pack.getPid())){
                //User has completed this new pack.
                if(AchievementDetector.enabled && this.fragmentActivity != null){
                    FbHelper aux = ((FbHelper.FbActivity)fragmentActivity).getFbHelper();
                    aux.<Pack>publishOGAction("complete", pack);
                    
                    Dialogs.packCompleteDialog(fragmentActivity, pack);
                }
                // Recorded even when nothing was shown, so a completion earned while disabled is
                // never announced.
                currentCompletedPacks.put(pack.getPid(), true);
            }
        }
    }
    
    /**
     * Detects an achievement of type LEVEL_UP. 
     * It executes the appropriate actions to fire this achievement to social networks if available and to show 
     * the corresponding dialog to the user.
     */
    public void checkUserLevelUp(){
        boolean is_new_level = false;
        // Any change counts as a new level, including a decrease, and the level is stored even
        // when nothing is shown.
        if(Game.user.getLevel() != this.currentLevel){
            this.currentLevel = Game.user.getLevel();
            is_new_level = true;
        }
        if(is_new_level && AchievementDetector.enabled && this.fragmentActivity != null){
            FbHelper aux = ((FbHelper.FbActivity)fragmentActivity).getFbHelper();
            aux.<Integer>publishOGAction("reach", Integer.valueOf(this.currentLevel));
            
            Dialogs.levelUpDialog(fragmentActivity, this.currentLevel);
        }
        
    }

    @Override
    /**
     * Manages the updates fired by observables and executes the corresponding
     * checks.
     * @param observable
     * @param data
     */
    public void update(Observable observable, Object data) {
        // Updates from any other observable are ignored.
        if(observable instanceof PacksModel){
            checkPacksAchievements();
        }
        else if(observable instanceof UserModel){
            checkUserLevelUp();
        }
    }
    
    /**
     * Sets if the achievement dialogs will be enabled. 
     * This will affect all objects of type of AchievementDetector at the same time.
     * @param b If true dialogs will be shown, if false dialogs won't be shown.
     */
    public static void setDialogsEnabled(boolean b){
        AchievementDetector.enabled = b;
    }

}
