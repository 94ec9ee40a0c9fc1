/*
 * Shows backups grouped by category in a RecyclerView, keeping header rows and archive rows
 * together in one SortedList ordered by BackupItemCallback. Callers add headers with addGroup and
 * archive rows with addObject. The sorted list reports each change to this adapter, and
 * BackupDataObserver then reruns updateHeaderVisibility, which sets each row's flag by comparing
 * it with the row before it. addMachines supplies machine records whose display names replace
 * archive labels, and those rows are then re-sorted in one batch. setGroupSelected checks or drops
 * a category's header.
 */
package com.ralrorel.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.adapters.model.CategoryItem;
import com.ralrorel.adapters.model.ItemCategory;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopMachineItem;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.ptempresas.cloudbackup.R;

public class BackupGroupAdapter extends DiffBaseAdapter {
	private static final String TAG = BackupGroupAdapter.class.getName();
	/**
	 * Every category used for a header needs an entry here, because bindItem unboxes the looked-up
	 * resource ID.
	 */
	private static final Map groupTitles = new GroupTitleMap();

	public static int groupTitleCount() {

		return groupTitles.size();
	}

	/**
	 * Holds the machine records gathered by addMachines; regroupItems matches archive machine IDs
	 * against them, and clearItems empties this list along with the rows.
	 */
	private final List machineItems = new ArrayList();

	public BackupGroupAdapter(Context context, AdapterResultListener resultListener) {
		super(context, resultListener);

		// The SortedList calls back into this adapter through BackupItemCallback, so each add,
		// remove or update is both placed in sorted order and reported as an item notification,
		// which the observer registered next reacts to.
		setDiffer(new SortedList(BrowseItem.class, new BackupItemCallback(this, this)));
		registerAdapterDataObserver(new BackupDataObserver(this));
	}

	/**
	 * Called when items are inserted or changed.
	 */
	final void updateHeaderVisibility() {
		// The flag is false for header rows and for an archive row directly after another archive
		// row whose label is the same, ignoring case; otherwise it is true. For example, archives
		// labelled "Laptop", "laptop", "Phone" in that order get true, false, true.
		for (int position = 0; position < differ.size(); position++) {
			BrowseItem current = (BrowseItem) getItem(position);
			BrowseItem previous = previousItem(position);
			if (current.isSelectable() || previous != null && !previous.isSelectable()
					&& ObjectUtils.equals(toLowerCaseSafe(previous.getLabel()), toLowerCaseSafe(current.getLabel()))) {
				current.toggleFlag(false);
			} else {
				current.toggleFlag(true);
			}
		}
	}

	/**
	 * Returns null for position 0, so the first row has nothing to compare against.
	 */
	private BrowseItem previousItem(int position) {
		return position > 0 ? (BrowseItem) getItem(position - 1) : null;
	}

	/**
	 * Adds a header item for the category unless one is already present.
	 */
	public void addGroup(ItemCategory category) {
		// indexOf locates the probe through the callback's compare and areItemsTheSame, so an
		// existing header of the same category counts as already present.
		CategoryItem item = new CategoryItem(category, true);
		int position = differ.indexOf(item);
		if (position == -1)
			differ.add(new CategoryItem(category, true));
	}

	public boolean removeItem(BrowseItem item) {
		return differ.remove(item);
	}

	public void addObject(BrowseItem item) {
		differ.add(item);
	}

	@Override
	public int getItemViewType(int position) {
		// Selectable items, which are the header rows, are view type 0 and archive rows are type
		// 1; onCreateViewHolder maps these types to the two holder classes.
		BrowseItem item = (BrowseItem) differ.get(position);
		if (item.isSelectable())
			return 0;
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case 0:
				holder = new GroupHeaderViewHolder(inflater.inflate(R.layout.archive_header, parent, false));
				break;
			default:
				holder = new ArchiveItemViewHolder(inflater.inflate(R.layout.archive_item, parent, false), clickListener,
						longClickListener);
		}
		return holder;
	}

	@Override
	public void clearItems() {
		differ.clear();
		// Machine records are dropped as well, so a later refresh cannot relabel new rows until
		// addMachines is called again.
		machineItems.clear();
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
		bindItem(holder, (BrowseItem) item, position);
	}

	protected void bindItem(RecyclerView.ViewHolder holder, BrowseItem item, int position) {
		// Header rows show their category title, plus the progress bar while the header is checked
		// through setGroupSelected.
		if (item.isSelectable()) {
			GroupHeaderViewHolder mHolder = (GroupHeaderViewHolder) holder;
			mHolder.groupName.setText(((Integer) groupTitles.get(item.getCategory())).intValue());
			mHolder.progressBar.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
		} else {

			ArchiveItemViewHolder mHolder = (ArchiveItemViewHolder) holder;

			// The sub header shows the row label, which regroupItems may have replaced with a
			// machine display name.
			if (item.isNavigable()) {
				mHolder.subHeader.setVisibility(View.VISIBLE);
				mHolder.subHeader.setText(item.getLabel());
			} else {
				mHolder.subHeader.setVisibility(View.GONE);
			}

			ItemCategory category = item.getCategory();
			if (category == ItemCategory.DESKTOP || category == ItemCategory.ARCHIVE || category == ItemCategory.SYNC) {
				mHolder.paddingView.setVisibility(View.VISIBLE);
			} else {
				mHolder.paddingView.setVisibility(View.GONE);
			}

			boolean encrypted = item.getItem().isEncrypted();

			mHolder.archiveName.setText(item.getItem().getArchiveName());
			Date lastBackupTime = item.getItem().getLastBackupTime();
			// When the date is missing, rows outside THIS and MOBILE get empty text, and the text
			// is hidden only if the archive is encrypted; THIS and MOBILE rows pass the date to
			// formatLastBackup even when it is null.
			if (lastBackupTime == null && category != ItemCategory.THIS && category != ItemCategory.MOBILE) {
				if (encrypted)
					mHolder.lastBackupDate.setVisibility(View.GONE);
				mHolder.lastBackupDate.setText("");
			} else {
				mHolder.lastBackupDate.setVisibility(View.VISIBLE);
				mHolder.lastBackupDate.setText(formatLastBackup(lastBackupTime));
			}

			// The old icon is cleared first, so a recycled holder shows no stale icon when
			// getOSTypeResource returns zero or less.
			mHolder.deviceIcon.setImageDrawable(null);
			// Encrypted archives that need a password show the encrypted icon instead of a device
			// icon.
			if (encrypted && item.getItem().isPasswordRequired(false))
				mHolder.deviceIcon.setImageResource(R.drawable.ic_encrypted);
			else {
				int deviceIconId = DeviceUtils.getOSTypeResource(item.getItem().getOSType(),
						item.getItem().getDeviceType(), item.getItem().getArchiveType(), item.getItem().isNotarized(),
						DeviceUtils.DeviceResourceSize.Small);
				if (deviceIconId > 0) {
					mHolder.deviceIcon.setImageResource(deviceIconId);
				}
			}

			mHolder.encrypted.setVisibility(encrypted ? View.VISIBLE : View.GONE);

			UIHelper.colorImageView(mHolder.navigationIcon);
		}
	}

	private CharSequence formatLastBackup(Date date) {
		return UIHelper.lastBackupToString(context, date);
	}

	static String toLowerCaseSafe(String text) {
		// A null label becomes "", so two missing labels compare and match as equal.
		return text != null ? text.toLowerCase() : "";
	}

	public void refresh() {
		// Reapplies the known machine names, which picks up rows added since the last addMachines
		// call.
		regroupItems();
	}

	public void addMachines(List list) {
		machineItems.addAll(list);
		regroupItems();
	}

	/**
	 * Relabels archives whose machine ID matches a known machine with its display name. The label
	 * is part of the sort key, so each relabelled row is handed back to differ between beginBatchedUpdates() and
	 * endBatchedUpdates().
	 */
	private void regroupItems() {
		// This first pass only changes labels and collects the rows it touched; their positions
		// stay stale until the batch below re-sorts them.
		int count = differ.size();
		List machineNames = new ArrayList();
		for (int index = 0; index < count; index++) {
			BrowseItem item = (BrowseItem) getItem(index);
			if (item.isSelectable())
				continue;
			String machineName = getMachineName(item);
			if (machineName != null) {
				item.setLabel(machineName);
				machineNames.add(item);
			}
		}

		if (!machineNames.isEmpty()) {
			differ.beginBatchedUpdates();
			for (Iterator iterator = machineNames.iterator(); iterator.hasNext();) {
				BrowseItem name = (BrowseItem) iterator.next();
				// The row is found by the identity of its wrapped item rather than through the
				// sorted list's search, because the changed label no longer matches the row's
				// stored position in the sort order.
				int position = indexOfItem(name);
				// updateItemAt moves the row to its new sorted place; inside the batch,
				// notifications are merged and sent at endBatchedUpdates.
				if (position != -1) {
					BrowseItem item = (BrowseItem) getItem(position);
					if (!item.isSelectable())
						differ.updateItemAt(position, item);
				}
			}
			differ.endBatchedUpdates();
		}
	}

	private String getMachineName(BrowseItem item) {
		String machineId = item.getItem().getMachineId();
		// findMachine scans machineItems in order and returns the first record whose ID matches.
		AndroidDesktopMachineItem machinaItem = findMachine(machineId);
		return machinaItem != null ? machinaItem.getItemDisplayName() : null;
	}

	private AndroidDesktopMachineItem findMachine(String id) {
		for (Iterator iterator = machineItems.iterator(); iterator.hasNext();) {
			AndroidDesktopMachineItem machineItem = (AndroidDesktopMachineItem) iterator.next();
			if (ObjectUtils.equals(id, machineItem.getItemId()))
				return machineItem;
		}

		return null;
	}

	private int indexOfItem(BrowseItem item) {
		IAmItem iamItem = item.getItem();
		// Scans from the end and compares wrapped items by reference; it returns -1 when the row
		// has no wrapped item or no row matches.
		if (iamItem != null)
			for (int index = differ.size() - 1; index >= 0; index--)
				if (iamItem == ((BrowseItem) differ.get(index)).getItem())
					return index;

		return -1;
	}

	/**
	 * Sets the checked state of this category's header. The header is kept while selecting or
	 * while the category still has archive rows; otherwise it goes through differ.removeItemAt(position).
	 * Returns true only if a header was kept.
	 */
	public boolean setGroupSelected(ItemCategory category, boolean selected) {
		boolean hasSelectedItem = false;
		for (int position = 0; position < differ.size(); position++) {
			BrowseItem item = (BrowseItem) differ.get(position);
			if (item.isSelectable() && item.getCategory() == category) {
				item.setChecked(selected);
				// countUnselected returns the number of non-header rows in the category, so a
				// cleared header survives only while archive rows remain.
				if (selected
						|| countUnselected(category) != 0) {
					hasSelectedItem = true;
					differ.updateItemAt(position, item);
				} else {
					differ.removeItemAt(position);
				}
			}
		}
		return hasSelectedItem;
	}

	/**
	 * Counts this category's non-header rows with a full scan; the result is 0 when the category
	 * has only its header.
	 */
	private int countUnselected(ItemCategory category) {
		int unselected = 0;
		for (int position = 0; position < differ.size(); position++) {
			BrowseItem item = (BrowseItem) differ.get(position);
			if (!item.isSelectable() && item.getCategory() == category) {
				unselected++;
			}
		}
		return unselected;
	}
}
