/*
 * Feeds a list view of packs, choosing one of six row layouts per item and filling it through a
 * view holder. getView asks getItemViewType which layout a pack needs. It then inflates that
 * layout or reuses the recycled view with its tagged holder, and calls bindHeader or bindPack;
 * bindPack ends in bindDownloadStatus, which shows the offline download controls. Completed
 * multiple-choice packs that can be retaken register their retake buttons by position, and a
 * self-restarting one-second CountDownTimer rewrites those buttons' labels through
 * updateRetakeButtons. The host fragment is shared by click listeners and download binding, and
 * release must be called when the list goes away so the timer stops and the host is dropped.
 */
package com.telvevel.logocore.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.logocore.helpers.image.ImageDisplayHelper;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.helpers.packdownload.PackDownloadEntry;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.PacksFragment;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Deprecation warnings are suppressed for the whole class, which covers the single-argument
 * Html.fromHtml call used for unlock messages.
 */
@SuppressWarnings("deprecation")
public class PackListAdapter extends ArrayAdapter<Pack> {

    /**
     * Display states for a pack's offline download controls. setDownloadState maps each state to
     * which of the button, progress bar and done icon is visible, and ERROR looks the same as
     * NOT_DOWNLOADED so the download button can be pressed again.
     */
    public enum DownloadState {
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
        ERROR
    }

    /**
     * The same list is handed to ArrayAdapter, so getCount and getItem read the same items,
     * including the header and coming-soon placeholders if the caller added them.
     */
    private ArrayList<Pack> packs;
    /**
     * Colour key from the pack-type view model; bindPack appends it to a drawable name to pick a
     * tinted row background.
     */
    private String colorName;
    /**
     * Fragment that owns the list; release sets it to null, after which download binding and
     * header clicks do nothing.
     */
    private PacksFragment host;
    private CountDownTimer timer;
    /**
     * Cycles from 0 to 6 in the timer; values of 2 and up make updateRetakeButtons show the
     * countdown.
     */
    private int tickCount = 0;
    /**
     * Pack shown at each list position that has a retake button; bindPack fills it and
     * updateRetakeButtons walks it.
     */
    private HashMap<Integer, Pack> packsByPosition = new HashMap<>();
    /**
     * Retake button currently bound to each position. A button sits under at most one key, because
     * bindPack removes it before putting it back.
     */
    private HashMap<Integer, Button> retakeButtons = new HashMap<>();

    public PackListAdapter(PacksFragment host, ArrayList<Pack> packs, int type) {
        // -1 stands for no row layout: getView here inflates every row itself, so ArrayAdapter's
        // own layout is never used.
        super(host.getContext(), -1, packs);

        this.host = host;
        this.colorName = Game.packTypesViewModel.getColor(type);
        this.packs = packs;
    }

    // placeholder pack shown as the list header
    public static Pack createSubHeader() {
        // getItemViewType recognises this row by the pid -111 alone, so no real pack may use that
        // id.
        return new Pack(-111, "Sub Header");
    }

    // placeholder pack shown as the "coming soon" footer
    public static Pack createComingSoon() {
        // getItemViewType maps pid -112 to the coming-soon row type, so no real pack may use that
        // id.
        return new Pack(-112, "Coming Soon");
    }

    // ticks once a second; the remaining time is shown on 5 of every 7 ticks
    private void startRetakeTimer() {
        // The timer is built only once; later calls while it exists, including after release, do
        // nothing.
        if (Objects.isNull(timer)) {
            // A one-second countdown that restarts itself in onFinish, giving one update per
            // second until it is cancelled; onTick is left empty, so all work happens in onFinish.
            timer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    tickCount++;

                    if (tickCount == 7) {
                        tickCount = 0;
                    }

                    updateRetakeButtons(tickCount >= 2);

                    // Restarting from onFinish is what keeps the loop going; without it the
                    // buttons would be relabelled once and then stop.
                    start();
                }
            };

            timer.start();
        }
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 to 5). ListView
        // keeps one recycle pool per type, and a type at or beyond this count is not allowed.
        return 6;
    }

    @Override
    public boolean isEnabled(int position) {
        // With the coming-soon message enabled, the last row is taken to be the footer and is made
        // unclickable; with it off, every row is enabled.
        return !Config.packs_more_soon_message_enabled || (position != getCount() - 1);
    }

    // 0 normal, 1 header, 2 locked, 3 coming soon, 4 completed, 5 started (multiple choice)
    @Override
    public int getItemViewType(int position) {
        Pack pack = getItem(position);

        // The order of checks matters. Placeholders come first; an in-progress multiple-choice
        // pack is shown as started even if it is also marked completed or locked; completion wins
        // over locked, e.g. a completed pack that is still locked gets type 4.
        if (pack.getPid() == -111) {
            return 1;
        } else if (pack.getPid() == -112) {
            return 3;
        } else if (ConfigManager.getInstance().isMultipleChoiceMode() && MCGameData.isPackStartedAndInProgress(pack)) {
            return 5;
        } else if (pack.isCompleted()) {
            return 4;
        } else if (pack.isLocked()) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes a convertView that came from a row of the same view type, so the
        // tag set when that view was inflated holds the matching holder class.
        View view = convertView;
        Context context = getContext();
        BasePackHolder holder;

        switch (getItemViewType(position)) {
            case 3:
                // coming soon
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_coming_soon, parent, false);

                    LTextView titleText = view.findViewById(R.id.coming_soon_text);
                    String title = getContext().getResources().getString(R.string.packs_coming_soon);
                    title = title.replace("[pack_object_plural]", getContext().getResources().getString(R.string.pack_object_plural));

                    titleText.setText(title);
                }
                break;
            case 0:
                // normal
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_item, parent, false);

                    ImageView packIcon = view.findViewById(R.id.pack_icon);
                    // The accessibility description fills the [pack_object] placeholder in the
                    // string resource with the localized object noun.
                    packIcon.setContentDescription(ResourcesHelper.getString(R.string.pack_icon_description).replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object)));

                    // The holder class follows the game mode, and bindPack branches on that class
                    // to decide which progress widgets to fill.
                    if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                        holder = new MultipleChoicePackHolder(view);
                        view.setTag(holder);
                    } else {
                        holder = new SingleChoicePackHolder(view);
                        view.setTag(holder);
                    }
                } else {
                    // This cast assumes the mode is the same as when the recycled view was
                    // inflated, since the tag holds whichever holder was created then.
                    if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                        holder = (MultipleChoicePackHolder) view.getTag();
                    } else {
                        holder = (SingleChoicePackHolder)view.getTag();
                    }
                }

                bindPack(position, holder);
                break;
            case 4:
                // completed
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_item_completed, parent, false);

                    ImageView packIcon = view.findViewById(R.id.pack_icon);
                    packIcon.setContentDescription(ResourcesHelper.getString(R.string.pack_icon_description).replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object)));

                    if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                        holder = new MultipleChoicePackHolder(view);
                        view.setTag(holder);
                    } else {
                        holder = new SingleChoicePackHolder(view);
                        view.setTag(holder);
                    }
                } else {
                    // Here the stored holder's own class chooses the cast, so a completed row is
                    // reused whichever mode created it.
                    if (view.getTag() instanceof MultipleChoicePackHolder) {
                        holder = (MultipleChoicePackHolder) view.getTag();
                    } else {
                        holder = (SingleChoicePackHolder)view.getTag();
                    }
                }

                bindPack(position, holder);
                break;
            case 2:
                // locked
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_item_locked, parent, false);

                    ImageView packIcon = view.findViewById(R.id.pack_icon);
                    packIcon.setContentDescription(ResourcesHelper.getString(R.string.pack_icon_description).replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object)));

                    holder = new LockedPackHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (LockedPackHolder) view.getTag();
                }

                bindPack(position, holder);
                break;
            case 1:
                // header
                HeaderHolder headerHolder;
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_header, parent, false);

                    headerHolder = new HeaderHolder(view);
                    view.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) view.getTag();
                }

                // Header content depends only on the current type, not on position, and is rebound
                // on every call so the totals stay current.
                bindHeader(headerHolder);
                break;
            case 5:
                // started (multiple choice)
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.packs_list_item_started, parent, false);

                    ImageView packIcon = view.findViewById(R.id.pack_icon);
                    packIcon.setContentDescription(ResourcesHelper.getString(R.string.pack_icon_description).replace("[pack_object]", ResourcesHelper.getString(R.string.pack_object)));

                    holder = new MultipleChoicePackHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (MultipleChoicePackHolder) view.getTag();
                }

                bindPack(position, holder);
                break;
            default:
        }

        return view;
    }

    /**
     * Fills the header from the pack type currently selected in Game, not from the placeholder
     * pack at the position. Each view is optional and is skipped when the layout lacks it.
     */
    private void bindHeader(HeaderHolder holder) {
        // type name
        final int typeId = Game.getTypeId();
        // The type id is used directly as an index into the type list.
        final PackType pt = (PackType) Game.packTypesViewModel.getTypeList().get(typeId);

        if (holder.coverImage != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pt.getImageUrl(), holder.coverImage);
        }

        if (holder.titleText != null) {
            // With more than one pack type, the title is that type's name; otherwise a generic
            // all-packs title is used with [pack_object_plural] replaced.
            if (Game.packTypesViewModel.hasMultiple()) {
                holder.titleText.setText(Game.packTypesViewModel.getNameById(typeId));
            } else {
                String title = ResourcesHelper.getString(R.string.all_packs_title);
                title = title.replace("[pack_object_plural]", ResourcesHelper.getString(R.string.pack_object_plural));

                holder.titleText.setText(title);
            }
        }

        // subtitle with logos and percentage
        if (holder.subtitleText != null) {
            String subTitle;
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                // Share of answered logos in this type, e.g. 30 answers of 120 logos gives 25.0.
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                float percent = Game.answers.getTypeAnswersCount(typeId) * 100f / Game.packs.getTypeLogoCount(typeId);

                subTitle = String.format(Locale.US, ResourcesHelper.getString(R.string.percent_completed), percent);
            } else {
                // Single-choice mode shows the raw count instead, e.g. "30/120".
                subTitle = Game.answers.getTypeAnswersCount(typeId) + "/" + Game.packs.getTypeLogoCount(typeId);
            }

            holder.subtitleText.setText(subTitle);
        }

        if (holder.countContainer != null) {
            // Counts packs, not logos: "3/8" means three of the type's eight packs are completed.
            int total = Game.packs.getPacksListByType(typeId).size();
            int completed = Game.packs.getCompletedPacksCountByType(typeId);

            // The container is hidden when the type has no packs, and its click opens the trophy
            // dialog only while the host is still attached.
            if (total > 0) {
                holder.countText.setText(completed + "/" + total);
                holder.countContainer.setVisibility(View.VISIBLE);
                holder.countContainer.setOnClickListener(v -> {
                    if (Objects.nonNull(host)) {
                        DialogHelper.showTrophyDialog(host.getChildFragmentManager());
                    }
                });
            } else {
                holder.countContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills a pack row from the pack at the position. Shared views come first, then the widgets of
     * the holder's concrete class, and last the download controls, so every holder kind flows
     * through this one method.
     */
    private void bindPack(int position, BasePackHolder holder) {
        Pack pack = getItem(position);
        if (pack == null) {
            return;
        }

        if (holder.icon != null) {
            ImageDisplayHelper.displayImage(pack.getImageUrl(), holder.icon, null);
        }

        if (holder.titleText != null) {
            holder.titleText.setText(pack.getName());
        }

        if (holder.newBadge != null) {
            // The new badge shows only while the pack carries the new flag and nothing in it has
            // been answered; the first answer hides it.
            holder.newBadge.setVisibility(pack.hasNewFlag() && pack.getAnswersCount() == 0 ? View.VISIBLE : View.GONE);
        }

        if (LayoutConfig.has_pack_color) {
            Context context = getContext();
            // Looks up a drawable named bg_packs_list_item_ followed by the colour key.
            // getIdentifier returns 0 when no such drawable exists, which falls back to the plain
            // background.
            int backgroundId = context.getResources().getIdentifier(
                    "bg_packs_list_item_" + colorName, "drawable",
                    context.getPackageName());

            if (backgroundId <= 0) {
                backgroundId = R.drawable.bg_packs_list_item;
            }

            // Padding is saved before and restored after the background change, because setting a
            // background resource can replace the view's padding with the drawable's own.
            int padding[] = {
                    holder.root.getPaddingLeft(),
                    holder.root.getPaddingTop(),
                    holder.root.getPaddingRight(),
                    holder.root.getPaddingBottom()
            };

            holder.root.setBackgroundResource(backgroundId);
            holder.root.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        final int answersCount = pack.getAnswersCount();
        final int logosCount = pack.getLogosCount();

        if (holder instanceof SingleChoicePackHolder) {
            SingleChoicePackHolder singleChoicePackHolder = (SingleChoicePackHolder) holder;

            // Integer percent, truncated, e.g. 7 answers of 20 logos gives 0.35 × 100 = 35, and 2
            // of 3 gives 66.
            final int percentValue = (int)(((float)answersCount / logosCount) * 100);

            if (holder.answersText != null) {
                holder.answersText.setText(answersCount + "/" + logosCount);
            }

            if (singleChoicePackHolder.percentText != null) {
                singleChoicePackHolder.percentText.setText(percentValue + "%");
            }

            if (singleChoicePackHolder.progressFill != null) {
                // Width 0 with weight percentValue lets the LinearLayout parent size the fill by
                // weight alone, so a value of 35 draws a fill proportional to 35 against the
                // parent's weight total.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percentValue);
                singleChoicePackHolder.progressFill.setLayoutParams(params);

                // A full pack switches the fill to the complete drawable; the >= also covers
                // answer counts above the logo count.
                if (answersCount >= logosCount) {
                    singleChoicePackHolder.progressFill.setBackgroundResource(R.drawable.pack_progress_complete);
                } else {
                    singleChoicePackHolder.progressFill.setBackgroundResource(R.drawable.pack_progress);
                }
            }
        } else if (holder instanceof MultipleChoicePackHolder) {
            MultipleChoicePackHolder mcHolder = (MultipleChoicePackHolder) holder;

            if (holder.answersText != null) {
                // The format fills in the logo count first, then [object_plural] is replaced with
                // the localized plural noun.
                String msg = String.format(Locale.US, ResourcesHelper.getString(R.string.pack_objects_count), logosCount);
                holder.answersText.setText(msg.replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural)));
            }

            if (MCGameData.isPackStartedAndInProgress(pack)) {
                // progress text
                if (mcHolder.progressText != null) {
                    // Remaining is logos minus progress, e.g. 10 logos with progress 7 leaves 3
                    // and uses the plural message; exactly 1 uses the singular string instead.
                    int remainingObjects = logosCount - MCGameData.getPackProgress(pack.getPid());
                    String text;
                    if (remainingObjects == 1) {
                        text = ResourcesHelper.getString(R.string.one_object_remaining).replace("[object]", ResourcesHelper.getString(R.string.object));
                    } else {
                        String msg = String.format(Locale.US, ResourcesHelper.getString(R.string.objects_remaining), remainingObjects);

                        text = msg.replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural));
                    }

                    mcHolder.progressText.setVisibility(View.VISIBLE);
                    mcHolder.progressText.setText(text);
                }
            } else if (pack.isCompleted() && mcHolder.badgeIcon != null && mcHolder.retakeButton != null) {
                // A perfect score hides retake entirely. Any other score shows the retake button,
                // which the timer may relabel with the remaining wait.
                if (MCGameData.isPackPerfectScore(pack.getPid())) {
                    mcHolder.badgeIcon.setVisibility(View.VISIBLE);
                    mcHolder.retakeButton.setVisibility(View.GONE);
                } else {
                    mcHolder.badgeIcon.setVisibility(View.GONE);
                    mcHolder.retakeButton.setVisibility(View.VISIBLE);

                    // A positive value means the retake is still waiting, and only then is the
                    // timer started; updateRetakeButtons restores the plain label once the wait is
                    // over.
                    long availableIn = MCGameData.calcRetakeAvailableIn(pack.getPid());

                    mcHolder.retakeButton.setText(ResourcesHelper.getString(R.string.retake));
                    mcHolder.retakeButton.setAlpha(1);

                    // Positions are recorded so the timer can refresh this button's text every
                    // tick. A reused button is first dropped from its previous position.
                    if (Objects.nonNull(packsByPosition)) {
                        packsByPosition.put(position, pack);
                    }

                    if (Objects.nonNull(retakeButtons)) {
                        retakeButtons.values().remove(mcHolder.retakeButton);
                        retakeButtons.put(position, mcHolder.retakeButton);
                    }

                    if (availableIn > 0) {
                        startRetakeTimer();
                    }
                }

                if (mcHolder.progressText != null) {
                    int packScore = MCGameData.getPackResult(pack.getPid());

                    // The score is clamped to 0..100 before it is formatted and its colour chosen,
                    // e.g. 130 is shown as 100 and -5 as 0.
                    if (packScore > 100) {
                        packScore = 100;
                    } else if (packScore < 0) {
                        packScore = 0;
                    }

                    mcHolder.progressText.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.pack_score), packScore));
                    mcHolder.progressText.setTextColor(AppUtils.getScoreColor(packScore));
                }

                // When the layout has a result view, it is cleared and answersText is overwritten
                // with the answered-of-total message, replacing the object count set above.
                if (Objects.nonNull(mcHolder.resultText)) {
                    mcHolder.resultText.setText("");
                    mcHolder.answersText.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.pack_answers_of_total), answersCount, logosCount));
                }
            }
        } else if (holder instanceof LockedPackHolder) {
            LockedPackHolder lockedHolder = (LockedPackHolder) holder;

            if (holder.answersText != null) {
                holder.answersText.setText(answersCount + "/" + logosCount);
            }

            if (lockedHolder.unlockText != null) {
                // The unlock message is parsed as HTML so its markup shows as styled text.
                String html = pack.getUnlockMessage();
                lockedHolder.unlockText.setText(Html.fromHtml(html));
            }
        }

        // Runs for every pack holder type, after the type-specific binding.
        bindDownloadStatus(holder, pack);
    }

    /**
     * Picks the download state from the shared download registry: a finished download wins, then
     * an active entry with its progress, else not downloaded.
     */
    private void bindDownloadStatus(BasePackHolder holder, Pack pack) {
        // After release the host is null, and the row's download views are left as they were.
        if (Objects.isNull(host)) {
            return;
        }

        // Without offline mode, all three download controls are hidden, so none stay visible on a
        // recycled row.
        if (!Config.isOfflineModeEnabled()) {
            setVisibility(holder.downloadProgress, View.GONE);
            setVisibility(holder.downloadButton, View.GONE);
            setVisibility(holder.downloadedIcon, View.GONE);
            return;
        }

        if (Objects.nonNull(holder.downloadButton)) {
            // The listener is set on every bind, so a recycled row starts the download of the pack
            // it currently shows.
            holder.downloadButton.setOnClickListener(v -> {
                if (Objects.nonNull(host)) {
                    host.startDownload(pack);
                }
            });
        }

        if (ErrorMessages.getInstance().isPackDownloaded(pack.getPid())) {
            showDownloadState(holder, DownloadState.DOWNLOADED);
        } else {
            PackDownloadEntry entry = ErrorMessages.getInstance().getDownloadEntry(pack.getPid(), 5);
            if (Objects.nonNull(entry)) {
                setDownloadState(holder, DownloadState.DOWNLOADING, entry.getProgress());
            } else {
                showDownloadState(holder, DownloadState.NOT_DOWNLOADED);
            }
        }
    }

    /**
     * Shorthand for states that carry no progress; the progress value is used only by DOWNLOADING.
     */
    public void showDownloadState(BasePackHolder holder, DownloadState state) {
        setDownloadState(holder, state, 0);
    }

    /**
     * Exactly one of the button, progress bar and done icon is made visible for each state; views
     * missing from the layout are skipped by setVisibility.
     */
    public void setDownloadState(BasePackHolder holder, DownloadState state, int progress) {
        switch (state) {
            case NOT_DOWNLOADED:
            case ERROR:
                setVisibility(holder.downloadButton, View.VISIBLE);
                setVisibility(holder.downloadProgress, View.GONE);
                setVisibility(holder.downloadedIcon, View.GONE);
                break;
            case DOWNLOADING:
                setVisibility(holder.downloadButton, View.GONE);
                setVisibility(holder.downloadProgress, View.VISIBLE);
                setVisibility(holder.downloadedIcon, View.GONE);

                if (Objects.nonNull(holder.downloadProgress)) {
                    holder.downloadProgress.setProgress(progress);
                    // Progress is read against a maximum of 100, so callers pass a percentage.
                    holder.downloadProgress.setMax(100);
                }
                break;
            case DOWNLOADED:
                setVisibility(holder.downloadButton, View.GONE);
                setVisibility(holder.downloadProgress, View.GONE);
                setVisibility(holder.downloadedIcon, View.VISIBLE);
                break;
        }
    }

    /**
     * Tolerates null because not every row layout holds every download view, and findViewById
     * returns null for ids a layout lacks.
     */
    void setVisibility(View v, int visibility) {
        if (Objects.nonNull(v)) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Called from the timer each second. For each recorded position whose button is still
     * registered, it relabels the button with either the formatted wait or the plain retake text.
     */
    private void updateRetakeButtons(boolean showTimer) {
        for (Map.Entry<Integer, Pack> entry : packsByPosition.entrySet()) {
            Button retakeButton;

            if (Objects.nonNull(retakeButtons)) {
                retakeButton = retakeButtons.get(entry.getKey());
            } else {
                retakeButton = null;
            }

            if (Objects.nonNull(retakeButton)) {
                long availableIn = MCGameData.calcRetakeAvailableIn(entry.getValue().getPid());

                // While a wait remains, the label follows showTimer; once the wait is over, the
                // label stays on the plain retake text.
                if (availableIn > 0) {
                    retakeButton.setAlpha(1);

                    if (showTimer) {
                        retakeButton.setText(AppUtils.formatDuration(availableIn));
                    } else {
                        retakeButton.setText(ResourcesHelper.getString(R.string.retake));
                    }
                } else {
                    retakeButton.setAlpha(1);
                    retakeButton.setText(ResourcesHelper.getString(R.string.retake));
                }
            }
        }
    }

    /**
     * Must be called when the host fragment goes away. It cancels the repeating timer, which would
     * otherwise keep rescheduling itself and touching old buttons, and drops the fragment
     * reference used by click listeners and download binding.
     */
    public void release() {
        if (Objects.nonNull(timer)) {
            timer.cancel();
        }

        host = null;
    }

    /**
     * Header row views. The outer class reads these private fields directly, which Java allows for
     * nested classes; any field may be null when the header layout lacks that id, which bindHeader
     * checks.
     */
    public static class HeaderHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private LinearLayout countContainer;
        private TextView countText;

        public HeaderHolder(View root) {
            this.coverImage = root.findViewById(R.id.header_image);
            this.titleText = root.findViewById(R.id.header_title);
            this.subtitleText = root.findViewById(R.id.header_subtitle);
            this.countContainer = root.findViewById(R.id.header_completed_container);
            this.countText = root.findViewById(R.id.header_completed_count);
        }
    }

    /**
     * View lookups shared by every pack row layout. Fields stay null for ids a layout lacks, which
     * is why binding checks each one.
     */
    public static class BasePackHolder {
        public RelativeLayout root;
        public ImageView icon;
        public TextView titleText;
        TextView newBadge;
        public TextView answersText;
        public ProgressBar downloadProgress;
        public LImageView downloadButton;
        public LImageView downloadedIcon;

        public BasePackHolder(View root) {
            this.root = root.findViewById(R.id.pack_item_container);
            this.icon = root.findViewById(R.id.pack_icon);
            this.titleText = root.findViewById(R.id.pack_name);
            this.newBadge = root.findViewById(R.id.pack_new_badge);
            this.answersText = root.findViewById(R.id.pack_answers_text);
            this.downloadProgress = root.findViewById(R.id.pack_download_progress);
            this.downloadButton = root.findViewById(R.id.pack_download_button);
            this.downloadedIcon = root.findViewById(R.id.pack_downloaded_icon);
        }
    }

    /**
     * Adds the views of single-choice rows; bindPack fills progressFill and percentText from it.
     */
    public static class SingleChoicePackHolder extends BasePackHolder {
        public View progressTrack;
        View progressFill;
        TextView percentText;

        public ImageView iconView;
        public TextView titleText2;
        public Button actionButton;
        LImageView coverImage;

        SingleChoicePackHolder(View root) {
            super(root);

            this.progressTrack = root.findViewById(R.id.pack_progress_track);
            this.progressFill = root.findViewById(R.id.pack_progress_fill);
            this.percentText = root.findViewById(R.id.pack_percent_text);
            this.iconView = root.findViewById(R.id.pack_badge);
            this.titleText2 = root.findViewById(R.id.pack_progress_text);
            this.actionButton = root.findViewById(R.id.pack_retake_button);
            this.coverImage = root.findViewById(R.id.pack_download_button);
        }
    }

    /**
     * Adds the badge, progress and result texts and the retake button used by multiple-choice
     * rows; bindPack registers retakeButton for the timer's relabelling.
     */
    public static class MultipleChoicePackHolder extends BasePackHolder {
        public ImageView lockIcon;
        public TextView progressText;
        public ImageView badgeIcon;
        public TextView resultText;
        public Button retakeButton;

        public MultipleChoicePackHolder(View root) {
            super(root);

            this.badgeIcon = root.findViewById(R.id.pack_badge);
            this.progressText = root.findViewById(R.id.pack_progress_text);
            this.resultText = root.findViewById(R.id.pack_result_text);
            this.retakeButton = root.findViewById(R.id.pack_retake_button);
            this.lockIcon = root.findViewById(R.id.pack_download_button);
        }
    }

    /**
     * Adds the unlock message view, which bindPack fills from the pack's HTML unlock text.
     */
    public static class LockedPackHolder extends BasePackHolder {

        public TextView unlockText;
        public ToolTipRelativeLayout tooltip;

        public LockedPackHolder(View root) {
            super(root);
            this.unlockText = root.findViewById(R.id.pack_unlock_message);
            this.tooltip = root.findViewById(R.id.pack_tooltip_layout);
        }
    }
}
