/*
 * Loads and shows statistics for one forum module as a list of label/value rows in a card.
 * onActivityCreated reads the module id, hides both the card and the empty-state text, and starts
 * a LoadStatisticsTask. The refresh menu item and a returned request code of 111 start further
 * loads. Each task fetches an ApiResult, turns every non-null count into a formatted LabelValue,
 * and then either shows a StatisticsCard built from those entries or the empty view. It then fades
 * out the progress bar. A PrimaryBgColor of "DARK" selects the dark layouts and title colour, and
 * any other value selects the light ones.
 */
package com.wellaren.fragment.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.api.ApiResult;
import com.wellaren.helper.LogHelper;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.smart.upzkfucoldyywngwq.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set in onCreate and read by the task, the card, its header and its rows.
	 */
	protected ApplicationContext appContext;
	private com.wellaren.entity.forum.ForumModule module;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed to every forum manager call during a load.
	 */
	protected long moduleId;

	/**
	 * After each finished load exactly one of statsCard and emptyView is visible; before the first
	 * load finishes both are hidden.
	 */
	private CardViewNative statsCard;
	private TextView emptyView;

	// task
	private LoadStatisticsTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not invoked, so the refresh item would not
		// appear.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout parameters from the XML are
		// not applied against a container.
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, and that id is then used for the module
		// lookup.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		module = appContext.forumManager.getForumModule(moduleId);

		// The views are looked up through the activity, so these ids are resolved against the
		// whole activity hierarchy, not only this fragment's view.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// load statistics
		loadTask = new LoadStatisticsTask();
		// Started only after statsCard and emptyView are assigned, because onPostExecute writes to
		// both.
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Pick the refresh icon that contrasts with the action bar
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// parseColor throws on a colour string it cannot parse; the catch below then logs it
			// and leaves the icon declared in the menu XML.
			int textColor = Color.parseColor(appContext.metadata.theme.ActionBarBgColor);
			// The white icon is used when the contrast colour is white.
			if (com.wellaren.helper.ColorHelper.getContrastColor(textColor) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			LogHelper.logException(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the previous one has finished, so
			// repeated taps while loading are ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers the reload; only the request code is checked.
		if (requestCode == 111) {
			// reload statistics
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends
			BackgroundTask {

		@Override
		protected void onPreExecute() {
			// Failures here, such as a missing view, are logged and do not stop the load.
			try {
				final ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				LogHelper.logException(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// Yields the ApiResult, or null when fetching threw.
			return fetchStatistics();
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Object result) {
			// Not alive
			if (!isAdded())
				return;

			// result is null whenever fetchStatistics caught an exception, which falls into the
			// failure branch below.
			final ApiResult<com.wellaren.entity.forum.ForumStatistics> msgResult = (ApiResult<com.wellaren.entity.forum.ForumStatistics>) result;
			// A null result, success == false, or missing data all show the empty view; the toast
			// appears only for a non-empty message.
			if ((msgResult == null) || (msgResult.success == false)
					|| (msgResult.data == null)) {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (msgResult != null && msgResult.message != null
						&& msgResult.message.length() > 0) {
					Toast.makeText(getActivity(), msgResult.message, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// With the default pattern, thousands are grouped for the current locale, e.g.
				// 12345 becomes "12,345" in an English locale.
				DecimalFormat df = new DecimalFormat();
				List<com.wellaren.entity.LabelValue> entries = new ArrayList<com.wellaren.entity.LabelValue>();
				// Each count is added only when non-null, so a value of 0 still gets a row. Rows
				// keep this fixed order: threads, posts, members, active members, online, guests.
				if (msgResult.data.totalThreads != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.total_threads);
					entry.value = df.format(msgResult.data.totalThreads);
					entries.add(entry);
				}
				if (msgResult.data.totalPosts != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.total_posts);
					entry.value = df.format(msgResult.data.totalPosts);
					entries.add(entry);
				}
				if (msgResult.data.totalMembers != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.total_members);
					entry.value = df.format(msgResult.data.totalMembers);
					entries.add(entry);
				}
				if (msgResult.data.activeMembers != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.active_members);
					entry.value = df.format(msgResult.data.activeMembers);
					entries.add(entry);
				}
				if (msgResult.data.totalOnline != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.total_online);
					entry.value = df.format(msgResult.data.totalOnline);
					entries.add(entry);
				}
				if (msgResult.data.guestOnline != null) {
					com.wellaren.entity.LabelValue entry = new com.wellaren.entity.LabelValue();
					entry.label = getString(R.string.guest_online);
					entry.value = df.format(msgResult.data.guestOnline);
					entries.add(entry);
				}
				// A successful response whose six counts are all null still ends in the empty
				// view.
				if (entries.size() > 0) {
					// entries is assigned before init() so that initChildren has the list when the
					// card builds its rows.
					StatisticsCard card = new StatisticsCard(appContext);
					card.entries = entries;
					card.init();
					// The first load installs the card. On later loads (refresh or a returned
					// activity) the card is already set, and the new one is passed through
					// statsCard.replaceCard instead.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.replaceCard(card);	
					}
					
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			try {
				// The progress bar is faded rather than hidden at once; ProgressAnimationListener
				// sets it to GONE when the fade ends.
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					animation
							.setAnimationListener(new ProgressAnimationListener(
									progressBar));
					progressBar.startAnimation(animation);
				}
			} catch (Exception ex) {
				LogHelper.logException(ex);
			}
		}

		private ApiResult<com.wellaren.entity.forum.ForumStatistics> fetchStatistics() {
			try {
				// When the module has no config yet, the forum is loaded first. An exception from
				// either call is logged and turned into null.
				if (module.config == null) {
					appContext.forumManager.loadForum(moduleId);
				}

				return appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				LogHelper.logException(ex);
				return null;
			}
		}
	}

	/**
	 * The fade only animates the bar and leaves its visibility unchanged, so GONE is set here at
	 * the end of the animation.
	 */
	final class ProgressAnimationListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressAnimationListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * entries must be assigned before initChildren() runs, because initChildren() iterates it to build one row per
	 * entry.
	 */
	public final class StatisticsCard extends CardWithList {

		List<com.wellaren.entity.LabelValue> entries;
		private List<CardWithList.ListObject> rows;

		/**
		 * A tap shows the full value in a toast, which matters because setupChildView shortens
		 * long values.
		 */
		public final class RowItem extends
				CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconResId;

			public RowItem(Card card) {
				super(card);
				this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject object) {
						RowItem item = (RowItem) object;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}

		public final class HeaderCard extends CardHeader {

			/**
			 * When this is null or empty the icon view is hidden; otherwise it is loaded as a URI
			 * through Fresco.
			 */
			public String iconUrl;

			public HeaderCard(Context context) {
				super(context,
						R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {

					SimpleDraweeView img = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (img != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							img.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it. Setting
								// retainImageOnFailure to false means a failed load does not keep
								// showing the last image.
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(iconUrl))
												.build());
								builder.setRetainImageOnFailure(false);
								img.setController(builder
										.setOldController(img.getController()).build());
							} catch (Exception ex) {
								LogHelper.logException(ex);
							}
						}
					}
					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						// mTitle is the text given to setTitle in initCardHeader.
						title.setText(this.mTitle);

						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			HeaderCard header = new HeaderCard(getContext());
			// initCardHeader supplies the header that HeaderCard.setupInnerViewElements fills in.
			header.setTitle(getString(R.string.statistics));
			return header;
		}

		@Override
		protected void initCard() {
			// The card's own empty view is switched off; an empty entry list never reaches a card,
			// because onPostExecute shows emptyView instead.
			setUseEmptyView(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {

			// Rows are rebuilt from entries on each call, one RowItem per LabelValue, keeping the
			// order of entries.
			rows = new ArrayList<CardWithList.ListObject>();

			// Add rows
			for (com.wellaren.entity.LabelValue entry : entries) {
				RowItem item = new RowItem(this);
				item.label = entry.label;
				item.value = entry.value;
				// Every row gets the same list icon; only label and value differ.
				item.iconResId = R.drawable.ic_view_list_grey600_18dp;
				rows.add(item);
			}

			return rows;
		}

		/**
		 * This method fills a row element
		 * 
		 * @param object
		 * @param convertView
		 * @return the filled row view
		 */
		@Override
		public View setupChildView(CardWithList.ListObject object, View convertView) {
			TextView labelView = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView imgView = (ImageView) convertView
					.findViewById(android.support.v4.R.id.icon);

			// Retrieves data to fill extra and dynamic UI Elements
			RowItem item = (RowItem) object;
			labelView.setText(item.label);
			// Values longer than 20 characters show their first 19 characters plus "...", e.g. a
			// 25-character value displays as 19 characters and an ellipsis.
			if (item.value.length() > 20) {
				valueView.setText(item.value.substring(0, 19) + "...");
			} else {
				valueView.setText(item.value);
			}

			// Show icon
			imgView.setImageResource(item.iconResId);
			// The icon is tinted with a fixed, partly transparent colour (alpha 200 of 255) in
			// both themes.
			imgView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		/**
		 * Row layout, chosen by the theme
		 * 
		 * @return layoutId
		 */
		@Override
		public int getChildLayoutId() {
			// The row layout must contain row_label, row_value and the icon id, because
			// setupChildView looks all three up.
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}

		}

	}

}
