/*
 * Runs two flows on one storage screen. Analysis starts StorageStatsTask: onSizeReady fills one
 * category row at a time, and onSummaryReady draws the pie chart, re-enables the button and closes
 * the scan dialog; media scans rerun it through onScanned. Boost starts JunkScanTask: onItemFound
 * grows the size text, the background color and the adapter's category map, and onScanFinished
 * then offers cleaning. Cleaning hands that map to CleanTask and follows it through onItemCleaned,
 * onTypeCleaned via handler, and onFinished. onCreateView runs findViews and setupViews before
 * starting any task.
 */
package com.fm.studio.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.MediaScanner;
import com.fm.studio.R;
import com.fm.studio.adapter.BoostAdapter;
import com.fm.studio.model.ScanItem;
import com.fm.studio.source.WrapContentLinearLayoutManager;
import com.fm.studio.task.CleanTask;
import com.fm.studio.task.CleanTask.CleanListener;
import com.fm.studio.task.JunkScanTask;
import com.fm.studio.task.JunkScanTask.ScanType;
import com.fm.studio.task.StorageStatsTask;
import com.fm.studio.task.StorageStatsTask.StorageCategory;
import com.fm.studio.task.StorageStatsTask.StorageStatsListener;
import com.fm.studio.util.ToastUtils;
import com.fm.studio.widget.OrbitAnimation;
import com.fm.studio.widget.ScanDialog;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanFragment extends BaseFragment implements Handler.Callback,
		View.OnClickListener, MediaScanner.ScanListener, JunkScanTask.ScanListener,
		CleanListener, StorageStatsListener {
	private PieChart pieChart;

	/**
	 * Shown by startAnalysis while stats run and hidden again in onSummaryReady.
	 */
	private TextView chartTotalText;
	private TextView photoUsageText;
	private TextView musicUsageText;
	private TextView videoUsageText;
	private TextView docUsageText;
	private TextView appUsageText;
	private TextView otherUsageText;

	/**
	 * Each bar is shown by startAnalysis and hidden once onSizeReady reports its category.
	 */
	private ProgressBar photoBar;
	private ProgressBar musicBar;
	private ProgressBar videoBar;
	private ProgressBar docBar;
	private ProgressBar appBar;
	private ProgressBar otherBar;

	private Button analysisBtn;

	//boost
	private View boostPreLayout;
	/**
	 * Its background red channel follows boostPercent while scanning and cleaning, and turns to a
	 * fixed color in onFinished.
	 */
	private View boostLayout;
	private Button boostBtn;
	private TextView boostSizeText;
	private View boostProgressLayout;
	private ProgressBar boostProgress;
	private TextView boostProgressText;
	private View foundTag;

	//result
	private View doBoostView;
	private RecyclerView recyclerView;
	private WrapContentLinearLayoutManager layoutManager;
	private BoostAdapter adapter;
	/**
	 * Created in setupViews; carries message 50, sent by onTypeCleaned, to handleMessage.
	 */
	private Handler handler;
	private View doingBoostView;
	private View boostOkIcon, boostOkText;

	/**
	 * Stays null until the analyze button is pressed, so onSummaryReady checks it before
	 * dismissing.
	 */
	private ScanDialog scanDialog;
	private View scanView;

	/**
	 * boostedSize is the running byte total shown in boostSizeText; pendingSize collects items
	 * under 10 MB until they add up to a color step.
	 */
	private long boostedSize, pendingSize;
	/**
	 * Red channel value: it starts at 100, rises by one per 10 MB found and falls by one per 10 MB
	 * cleaned.
	 */
	private int boostPercent = 100;

	/**
	 * Matched in onRequestPermissionsResult; other request codes are ignored there.
	 */
	private int storagePermissionRequestCode = 10;

	/**
	 * Resets the six category rows to their loading state and disables analysisBtn until
	 * onSummaryReady turns it back on, so the button cannot start a second run before the summary
	 * arrives.
	 */
	private void startAnalysis() {
		analysisBtn.setEnabled(false);

		pieChart.setVisibility(View.INVISIBLE);
		chartTotalText.setVisibility(View.VISIBLE);
		photoBar.setVisibility(View.VISIBLE);
		photoUsageText.setText("");
		musicBar.setVisibility(View.VISIBLE);
		musicUsageText.setText("");
		videoBar.setVisibility(View.VISIBLE);
		videoUsageText.setText("");
		docBar.setVisibility(View.VISIBLE);
		docUsageText.setText("");
		appBar.setVisibility(View.VISIBLE);
		appUsageText.setText("");
		otherBar.setVisibility(View.VISIBLE);
		otherUsageText.setText("");

		// From Honeycomb on, the task runs on the app's shared executor; older systems use plain
		// execute.
		StorageStatsTask task = new StorageStatsTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(App.executor);
		} else {
			task.execute();
		}
	}

	/**
	 * The orbit animation loops every 1500 ms until onSummaryReady dismisses the dialog;
	 * startAnalysis then begins the work behind it.
	 */
	private void startScanAnimation() {
		scanDialog = new ScanDialog();
		scanDialog.show(getActivity());
		scanView = scanDialog.getAnalyzeMirror();
		OrbitAnimation orbitAnimation = new OrbitAnimation(20);
		orbitAnimation.setDuration(1500);
		orbitAnimation.setRepeatCount(Animation.INFINITE);
		scanView.startAnimation(orbitAnimation);
		startAnalysis();
	}

	private void startBoost() {
		resetBoostViews();

		// Placeholder before the first find: splitting the span at 3 makes "0.0" big and " KB"
		// small.
		SpannableString spanString = new SpannableString("0.0 KB");
		TextAppearanceSpan span1 = new TextAppearanceSpan(getActivity(), R.style.boost_style_big);
		spanString.setSpan(span1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextAppearanceSpan span2 = new TextAppearanceSpan(getActivity(), R.style.boost_style_small);
		spanString.setSpan(span2, 3, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		boostSizeText.setText(spanString, BufferType.SPANNABLE);

		JunkScanTask task = new JunkScanTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(App.executor);
		} else {
			task.execute();
		}
	}

	/**
	 * Swaps the pre-boost layout for the boost layout and hides the progress views, which
	 * onItemFound shows again on the first item.
	 */
	private void resetBoostViews() {
		boostPreLayout.setVisibility(View.GONE);
		boostLayout.setVisibility(View.VISIBLE);
		boostProgress.setVisibility(View.GONE);
		boostProgressText.setVisibility(View.GONE);
	}

	/**
	 * Copies each category's list into a new map so CleanTask gets one map keyed by type; the
	 * lists themselves are still the adapter's.
	 */
	private void startDeleting() {
		doBoostView.setVisibility(View.GONE);
		doingBoostView.setVisibility(View.VISIBLE);

		// Each category's items come from the adapter's map, whether or not its row is laid out.
		List<ScanType> categories = adapter.getCategories();
		if (categories != null) {
			int cCount = categories.size();

			Map<ScanType, List<ScanItem>> data = new HashMap<>();
			for (int i = 0; i < cCount; i++) {
				List<ScanItem> items = adapter.getItemsByCategory().get(categories.get(i));
				data.put(categories.get(i), items);
			}

			CleanTask deletingTask = new CleanTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				deletingTask.executeOnExecutor(App.executor, data);
			} else {
				deletingTask.execute(data);
			}
		} else {
			// Nothing was found, so there is nothing to clean and it is done at once.
			onFinished();
		}
	}

	/**
	 * Does nothing when items is null; otherwise it builds one slice per map entry, without
	 * labels, value text, gaps or tap offset.
	 */
	private void drawPieChart(Map<Integer, Long> items) {
		if (items != null) {
			List<PieEntry> entries = new ArrayList<>();

			// Looks up keys 0 through size minus 1 in order, so slice order and color follow the
			// integer key.
			for (int i = 0; i < items.size(); i++) {
				entries.add(new PieEntry(items.get(i)));
			}

			PieDataSet dataSet = new PieDataSet(entries, "Election Results");
			dataSet.setDrawValues(false);
			dataSet.setSliceSpace(0f);
			dataSet.setSelectionShift(0f);
			// Seven colors, given to slices in order and reused from the start if there are more
			// slices.
			dataSet.setColors(Color.parseColor("#0e91a1"),
							  Color.parseColor("#f1693c"),
							  Color.parseColor("#ffa64d"),
							  Color.parseColor("#4dbcb5"),
							  Color.parseColor("#a8c638"),
							  Color.parseColor("#ffd24d"),
							  Color.parseColor("#eeeeee"));

			PieData data = new PieData(dataSet);

			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(11f);
			data.setValueTextColor(Color.WHITE);
			pieChart.setData(data);

			pieChart.invalidate();
		}
	}

	/**
	 * Only caches view references from rootView; onCreateView calls it before setupViews.
	 */
	@Override
	protected void findViews() {
		pieChart = (PieChart) rootView.findViewById(R.id.chart);
		chartTotalText = (TextView) rootView.findViewById(R.id.chart_cal);
		photoUsageText = (TextView) rootView.findViewById(R.id.clean_usage_photo);
		musicUsageText = (TextView) rootView.findViewById(R.id.clean_usage_muisc);
		videoUsageText = (TextView) rootView.findViewById(R.id.clean_usage_video);
		docUsageText = (TextView) rootView.findViewById(R.id.clean_usage_doc);
		appUsageText = (TextView) rootView.findViewById(R.id.clean_usage_app);
		otherUsageText = (TextView) rootView.findViewById(R.id.clean_usage_other);

		photoBar = (ProgressBar) rootView.findViewById(R.id.photo_bar);
		musicBar = (ProgressBar) rootView.findViewById(R.id.music_bar);
		videoBar = (ProgressBar) rootView.findViewById(R.id.video_bar);
		docBar = (ProgressBar) rootView.findViewById(R.id.doc_bar);
		appBar = (ProgressBar) rootView.findViewById(R.id.app_bar);
		otherBar = (ProgressBar) rootView.findViewById(R.id.other_bar);

		analysisBtn = (Button) rootView.findViewById(R.id.analysis_btn);

		boostPreLayout = rootView.findViewById(R.id.boost_pre_layout);
		boostLayout = rootView.findViewById(R.id.boost_layout);
		boostBtn = (Button) rootView.findViewById(R.id.boost_btn);
		boostSizeText = (TextView) rootView.findViewById(R.id.boost_size);
		boostProgressLayout = rootView.findViewById(R.id.boost_progress_layout);
		boostProgress = (ProgressBar) rootView.findViewById(R.id.boost_progress);
		boostProgressText = (TextView) rootView.findViewById(R.id.boost_progress_text);
		foundTag = rootView.findViewById(R.id.found_tag);

		doBoostView = rootView.findViewById(R.id.do_boost);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		doingBoostView = rootView.findViewById(R.id.doing_boost);
		boostOkIcon = rootView.findViewById(R.id.boost_ok_icon);
		boostOkText = rootView.findViewById(R.id.boost_ok_txt);
	}

	/**
	 * Sets the chart up as a white-holed donut with center text and no legend or rotation. It also
	 * wires the three buttons to onClick and attaches the adapter that onItemFound fills.
	 */
	@Override
	protected void setupViews() {
		pieChart.setVisibility(View.INVISIBLE);
		pieChart.setDrawEntryLabels(false);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.WHITE);
		pieChart.setRotationEnabled(false);
		pieChart.setHoleRadius(65f);
		pieChart.setDrawCenterText(true);
		pieChart.setRotationAngle(0);
		pieChart.setHighlightPerTapEnabled(true);
		pieChart.setDescription(null);
		Legend l = pieChart.getLegend();
		l.setEnabled(false);

		analysisBtn.setOnClickListener(this);
		boostBtn.setOnClickListener(this);
		doBoostView.setOnClickListener(this);

		adapter = new BoostAdapter();
		layoutManager = new WrapContentLinearLayoutManager(App.instance);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		// Bound to this fragment's handleMessage and the current thread's looper, which is the one
		// running onCreateView.
		handler = new Handler(this);
	}

	/**
	 * Called when JunkScanTask ends: hides the progress and found tag and shows doBoostView, whose
	 * click leads to startDeleting.
	 */
	@Override
	public void onScanFinished() {
		boostProgressLayout.setVisibility(View.GONE);
		foundTag.setVisibility(View.GONE);
		doBoostView.setVisibility(View.VISIBLE);
	}

	/**
	 * Final cleaning state, also reached straight from startDeleting when nothing was found: a
	 * fixed background color, progress and size hidden, and the done icon and text shown.
	 */
	@Override
	public void onFinished() {
		int c = Color.argb(255, 7, 175, 121);
		boostLayout.setBackgroundColor(c);
		doingBoostView.setVisibility(View.GONE);
		boostSizeText.setVisibility(View.GONE);
		boostOkIcon.setVisibility(View.VISIBLE);
		boostOkText.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates and prepares the views before any analysis. On Marshmallow and later it first asks
	 * for storage write permission, and when that is not yet granted, starting the analysis is
	 * left to onRequestPermissionsResult.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_clean, container, false);
		findViews();
		setupViews();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
			} else {
				startAnalysis();
			}
		} else {
			startAnalysis();
		}

		return rootView;
	}

	/**
	 * For each found item, updates the progress bar and path text, adds the item's size to
	 * boostedSize, redraws the size and color, and files the item under its type in the adapter.
	 * Any exception is printed and skips the remaining steps for that item.
	 */
	@Override
	public void onItemFound(int progress, ScanItem item) {
		try {
			if (boostProgress.getVisibility() == View.GONE) {
				boostProgress.setVisibility(View.VISIBLE);
			}
			if (boostProgressText.getVisibility() == View.GONE) {
				boostProgressText.setVisibility(View.VISIBLE);
			}
			boostProgress.setProgress(progress);

			long length;
			// Process items count their reported size and show their path; all other types show
			// the file path and count the file's current length.
			if (item.getType().getCode() == JunkScanTask.ScanType.PROCESS.getCode()) {
				length = item.getSize();
				String path = item.getPath();
				Resources res = App.instance.getResources();
				String format = res.getString(R.string.boost_progress_txt);
				boostProgressText.setText(String.format(format, path));
				boostedSize += length;
			} else {
				Log.e("boost_progress", item.getType() + ", " + item.getFile().getName());
				File f = item.getFile();
				Resources res = App.instance.getResources();
				String format = res.getString(R.string.boost_progress_txt);
				boostProgressText.setText(String.format(format, f.getPath()));
				boostedSize += item.getFile().length();
				length = item.getFile().length();
			}

			// For example, a total formatted as "12.34 MB" has its first letter at index 6, so
			// "12.34 " is drawn big and "MB" small; with no letter, sep stays 0 and all of it is
			// small.
			String txt = Formatter.formatFileSize(App.instance, boostedSize);
			char[] chars = txt.toCharArray();
			// Index of the first letter, where the unit starts
			int sep = 0;
			for (int i = 0; i < chars.length; i++) {
				if ((chars[i] >= 'A' && chars[i] <= 'Z') || (chars[i] >= 'a' && chars[i] <= 'z')) {
					sep = i;
					break;
				}
			}

			SpannableString spanString = new SpannableString(txt);
			TextAppearanceSpan span1 = new TextAppearanceSpan(getActivity(), R.style.boost_style_big);
			spanString.setSpan(span1, 0, sep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextAppearanceSpan span2 = new TextAppearanceSpan(getActivity(), R.style.boost_style_small);
			spanString.setSpan(span2, sep, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			boostSizeText.setText(spanString, BufferType.SPANNABLE);

			// The red channel of the background grows by one step per 10 MB found
			if (length / (10 * 1024 * 1024) == 0) {
				// Small item: when pendingSize is under 10 MB it just accumulates, e.g. 4 MB
				// pending plus 3 MB gives 7 MB.
				if (pendingSize / (10 * 1024 * 1024) == 0) {
					pendingSize += length;
				} else {
					// For example, with 12 MB pending and a 1 MB item, boostPercent rises by 1 and
					// pendingSize becomes 2 MB plus 1 MB, so 3 MB.
					boostPercent += pendingSize / (10 * 1024 * 1024);
					pendingSize = pendingSize % (10 * 1024 * 1024) + length;
				}
			} else {
				// Items of 10 MB or more step directly, e.g. 25 MB adds 2; their remainder is not
				// kept in pendingSize.
				boostPercent += length / (10 * 1024 * 1024);
			}

			// The red channel is capped at 255, while boostPercent itself keeps growing.
			int c = Color.argb(255, boostPercent <= 255 ? boostPercent : 255, 155, 1);
			boostLayout.setBackgroundColor(c);

			ScanType scanType = item.getType();
			// The category list and map are created on the first item and handed to the adapter,
			// so the adapter and startDeleting see the same objects.
			List<ScanType> categories = adapter.getCategories();
			if (categories == null) {
				categories = new ArrayList<>();
				adapter.setCategories(categories);
			}

			if (!categories.contains(scanType)) {
				categories.add(scanType);
			}

			Map<ScanType, List<ScanItem>> itemsByCategory = adapter.getItemsByCategory();
			if (itemsByCategory == null) {
				itemsByCategory = new HashMap<>();
				adapter.setItemsByCategory(itemsByCategory);
			}

			// Each type appears once in categories, in the order it was first found, and gets its
			// own list of items.
			List<ScanItem> items = itemsByCategory.get(scanType);
			if (items == null) {
				items = new ArrayList<>();
				itemsByCategory.put(scanType, items);
			}

			items.add(item);

			// Full refresh after every item, since both categories and lists may have changed.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a first result of granted starts analysis; a denial or an empty result shows a toast
	 * instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (storagePermissionRequestCode == requestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startAnalysis();
			} else {
				ToastUtils.showToast(getContext(), R.string.read_external_storage_failed);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Posts the cleaned type as message 50, so handleMessage removes its row on handler's looper.
	 */
	@Override
	public void onTypeCleaned(ScanType type) {
		Message message = handler.obtainMessage(50);
		message.obj = type;
		handler.sendMessage(message);
	}

	/**
	 * 每计算出一种类型的占用大小，回调此接口
	 */
	@Override
	public void onSizeReady(StorageCategory category, long usage) {
		// Matches by code; a category with none of these six codes, such as TOTAL, changes nothing
		// here.
		if (StorageCategory.PHOTO.getCode() == category.getCode()) {
			photoBar.setVisibility(View.GONE);
			photoUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		} else if (StorageCategory.MUSIC.getCode() == category.getCode()) {
			musicBar.setVisibility(View.GONE);
			musicUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		} else if (StorageCategory.VIDEO.getCode() == category.getCode()) {
			videoBar.setVisibility(View.GONE);
			videoUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		} else if (StorageCategory.DOC.getCode() == category.getCode()) {
			docBar.setVisibility(View.GONE);
			docUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		} else if (StorageCategory.APP.getCode() == category.getCode()) {
			appBar.setVisibility(View.GONE);
			appUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		} else if (StorageCategory.OTHER.getCode() == category.getCode()) {
			otherBar.setVisibility(View.GONE);
			otherUsageText.setText(Formatter.formatFileSize(App.instance, usage));
		}
	}

	@Override
	public void onFilesReady(StorageCategory category, List<File> files) {
		// do nothing
	}

	/**
	 * For each cleaned item, takes its size off boostedSize, redraws the size text and steps the
	 * background color back. Exceptions are swallowed, leaving the views as they were at that
	 * point.
	 */
	@Override
	public void onItemCleaned(ScanItem item) {
		try {
			long length;

			// Subtracts the same measure onItemFound added: the reported size for processes, and
			// for files, which are gone by now, the length CleanTask kept before deleting them.
			boostedSize -= item.getSize();

			// Splits at the first space instead, e.g. "1.5 MB" gives sep 3: "1.5" big, " MB"
			// small. With no plain space, sep is 0 and the whole text is small.
			String txt = Formatter.formatFileSize(App.instance, boostedSize);
			int sep = Math.max(0, txt.indexOf(" "));
			SpannableString spanString = new SpannableString(txt);
			TextAppearanceSpan span1 = new TextAppearanceSpan(getActivity(), R.style.boost_style_big);
			spanString.setSpan(span1, 0, sep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextAppearanceSpan span2 = new TextAppearanceSpan(getActivity(), R.style.boost_style_small);
			spanString.setSpan(span2, sep, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			boostSizeText.setText(spanString, BufferType.SPANNABLE);

			length = item.getSize();

			// The red channel of the background shrinks by one step per 10 MB cleaned
			if (length / (10 * 1024 * 1024) == 0) {
				// A small item with under 10 MB pending lowers pendingSize, e.g. 7 MB pending
				// minus 3 MB leaves 4 MB.
				if (pendingSize / (10 * 1024 * 1024) == 0) {
					pendingSize -= length;
				} else {
					// With 10 MB or more pending, e.g. 12 MB, boostPercent drops by 1 and
					// pendingSize is left as it is.
					boostPercent -= pendingSize / (10 * 1024 * 1024);
				}
			} else {
				// Large items step directly, e.g. a 20 MB item lowers boostPercent by 2.
				boostPercent -= length / (10 * 1024 * 1024);
			}

			// The red channel never goes below 100, the value boostPercent starts at.
			int c = Color.argb(255, boostPercent >= 100 ? boostPercent : 100, 155, 1);
			boostLayout.setBackgroundColor(c);
		} catch (Exception e) {

		}
	}

	/**
	 * 所有类型的占用大小计算完成后回调
	 */
	@Override
	public void onSummaryReady(Map<Integer, Long> storageSizes) {
		// Reads the TOTAL code's entry for the center text and passes the whole map to
		// drawPieChart.
		chartTotalText.setVisibility(View.GONE);
		pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		pieChart.setVisibility(View.VISIBLE);
		pieChart.setCenterText(Formatter.formatShortFileSize(App.instance, storageSizes.get(StorageCategory.TOTAL.getCode())));
		pieChart.setCenterTextSize(12f);

		// 绘制饼状图
		drawPieChart(storageSizes);

		// 重新启用分析按钮
		analysisBtn.setEnabled(true);

		// scanDialog is null when analysis was started from onCreateView or the permission
		// result rather than the analyze button.
		if (scanDialog != null && scanDialog.isShowing()) {
			scanDialog.dismiss();
		}
	}

	/**
	 * Registers as MediaScanner's listener each time the fragment starts, so onScanned reruns the
	 * stats after media scans.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MediaScanner.getInstance().setListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles only what 50. The index is read before removal, so notifyItemRemoved gets the row's
	 * old position; any other message returns false.
	 */
	@Override
	public boolean handleMessage(Message message) {
		boolean handled = false;
		switch (message.what) {
			case 50:
				ScanType type = (ScanType) message.obj;
				int index = adapter.getCategories().indexOf(type);
				adapter.getCategories().remove(type);
				adapter.notifyItemRemoved(index);
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * Every scanned path starts a fresh StorageStatsTask over all categories, whichever path it
	 * was.
	 */
	@Override
	public void onScanned(String path, Uri uri) {
		StorageStatsTask task = new StorageStatsTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(App.executor);
		} else {
			task.execute();
		}
	}

	/**
	 * Starts the action for the clicked view, then logs a named app event through a logger made
	 * for this click.
	 */
	@Override
	public void onClick(View v) {
		AppEventsLogger appAnalytics = AppEventsLogger.newLogger(App.instance);
		switch (v.getId()) {
			case R.id.analysis_btn:
				startScanAnimation();
				appAnalytics.logEvent("clean_analyze");
				break;
			case R.id.do_boost:
				startDeleting();
				appAnalytics.logEvent("clean_boost");
				break;
			case R.id.boost_btn:
				startBoost();
				appAnalytics.logEvent("clean_boost_scan");
				break;
		}
	}
}
