/*
 * Shows one advert in detail. onCreate shows a progress view and starts two asynchronous API
 * requests: one for the category's parameter definitions and one for the item itself. onSuccess
 * and onFailure collect both results in either order, using pendingRender so that showAdvert runs
 * once the item is present and the parameters have either arrived or come back 404. showAdvert
 * fills the photo pager and key/value rows, shows the content and invalidates the menu.
 * onCreateOptionsMenu then builds the favorites and share items, and favorites are kept in a
 * database opened in onCreate and closed in onDestroy.
 */
package com.talrivik.appsdertom.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.ui.view.AvitoPhotoPager;
import com.talrivik.appsdertom.ui.view.LinePageIndicator;
import com.talrivik.appsdertom.ui.adapter.ImagePagerAdapter;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.CategoryParams;
import com.talrivik.appsdertom.model.ImageSize;
import com.talrivik.appsdertom.model.ItemGroup;
import com.talrivik.appsdertom.model.ItemParam;
import com.talrivik.appsdertom.model.ParamType;
import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.util.DateFormatter;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.NetworkUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.TreeMap;

public class AdvertDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
	
	/**
	 * Null until the GET_ITEM_BY_ID request succeeds; the menu, rendering and click handlers all
	 * read it.
	 */
	Advert advert;
	
	private SavedSearchDatabase savedSearchDatabase;
	
	/**
	 * Raw list of CategoryParams definitions for the advert's category; stays null if that request
	 * returned 404, and then no parameter rows are rendered.
	 */
	private List categoryParams;
	
	private ShareActionProvider shareProvider;
	
	private View progressView;
	private View contentView;
	
	/**
	 * Set when the parameter response (or its 404) arrives before the item, so the later item
	 * response knows it must trigger rendering itself.
	 */
	private boolean pendingRender;
	
	private LinePageIndicator pageIndicator;
	
	AvitoPhotoPager photoPager;
	
	protected AvitoActionBar actionBar;
	private ErrorReporter errorReporter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_details);
		
		this.actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create());
		
		this.errorReporter = ErrorReporter.forActivity(this);
		this.savedSearchDatabase = SavedSearchDatabase.getInstance(getApplicationContext());
		this.progressView = findViewById(R.id.progress);
		// Only the progress view is visible until showAdvert swaps it for the content; on a failed
		// request the progress is hidden and the content stays gone.
		this.progressView.setVisibility(View.VISIBLE);
		this.contentView = findViewById(R.id.advert_details_content);
		this.contentView.setVisibility(View.GONE);
		this.photoPager = (AvitoPhotoPager) findViewById(R.id.photo_pager);
		this.pageIndicator = (LinePageIndicator) findViewById(R.id.photo_indicator);
		
		GestureDetector gd = new GestureDetector(getApplicationContext(), new AdvertDetailsTapListener(this));
		this.photoPager.setOnTouchListener(new AdvertDetailsTouchListener(this, gd));
		
		// Both requests pass this activity as the callback, so their results arrive through
		// onSuccess or onFailure keyed by RequestType.
		final String categoryId = getIntent().getStringExtra("categoryId");
		ApiService.getInstance().getCategoryParamsAdd(this, categoryId, null);
		
		final String itemId = getIntent().getStringExtra("itemId");
		ApiService.getInstance().getItemById(this, itemId, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// The result intent carries "image_position" (defaulting to 0); the pager jumps there
			// without animation so it matches the image last shown elsewhere.
			case 1126:
				if (data != null) {
					final int imagePosition = data.getIntExtra("image_position", 0);
					this.photoPager.setCurrentItem(imagePosition, false);
				}
				break;
			default:
		}
	}
	
	@Override
	protected void onDestroy() {
		// The database comes from getInstance in onCreate and is closed here, so it must not be
		// used after destruction.
		savedSearchDatabase.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu; showAdvert calls invalidateOptionsMenu after rendering,
		// which makes this run again with the advert loaded.
		if (advert == null) {
			// still loading
			return false;
		}
		getSupportMenuInflater().inflate(R.menu.advert_details, menu);
		
		final MenuItem favoritesMenuItem = menu.findItem(R.id.menu_favorites);
		// The initial favorite state comes from the database, not from the menu item, so it is
		// correct each time the menu is rebuilt.
		final boolean isFavorite = savedSearchDatabase.contains(AdvertType.FAVORITE_ADVERTS, advert.id);
		setFavoriteItem(favoritesMenuItem, isFavorite);
		
		final MenuItem shareItem = menu.findItem(R.id.menu_share);
		this.shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		this.shareProvider.setShareIntent(createShareIntent());
		this.shareProvider.setOnShareTargetSelectedListener(new AdvertDetailsShareListener(this));
		return true;
	}
	
	private Intent createShareIntent() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The share text is the advert id substituted into a fixed URL template, and the subject
		// is the advert title.
		final String advertUrl = String.format("http://avito.ru/%s", this.advert.id);
		shareIntent.putExtra(Intent.EXTRA_TEXT, advertUrl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.advert.title);
		return shareIntent;
	}
	
	private void setFavoriteItem(MenuItem favoritesMenuItem, boolean isFavorite) {
		favoritesMenuItem.setChecked(isFavorite);
		favoritesMenuItem.setIcon(isFavorite ? R.drawable.ic_menu_favorite_active : R.drawable.ic_menu_favorite);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The extra key is used as it stands; when true, the category list is started before
			// finishing, so Up lands there instead of on the previous screen.
			final boolean backToCategories = getIntent().getBooleanExtra("bake_moves_to_categories", false);
			if (backToCategories) {
				final Intent intent = new Intent(AvitoApp.getAppContext(), CategoryListActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.menu_favorites:
			if (advert != null) {
				// The item's checked state holds the current favorite status; it is flipped and
				// the icon updated first, then the database is changed to match.
				final boolean isAddToFav = !item.isChecked();
				setFavoriteItem(item, isAddToFav);
				toggleFavorite(isAddToFav);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void toggleFavorite(boolean add) {
		if (add) {
			// The contains check keeps a second copy from being stored; the sliding-menu counter
			// changes only when the database call reports success, so it follows the stored count.
			if (!savedSearchDatabase.contains(AdvertType.FAVORITE_ADVERTS, advert.id)) {
				final boolean success = savedSearchDatabase.addAdvert(AdvertType.FAVORITE_ADVERTS, advert);
				if (success) {
					Toast.makeText(this, R.string.advert_was_added_to_fav, Toast.LENGTH_SHORT).show();
					FlurryAgent.logEvent("AddToFavorite");
					
					SlidingMenuAdapter.getInstance(this).incrementFavorites();
				}
			}
		} else {
			final boolean success = savedSearchDatabase.remove(AdvertType.FAVORITE_ADVERTS, advert.id);
			if (success) {
				Toast.makeText(this, R.string.advert_was_deteted_from_fav, Toast.LENGTH_SHORT).show();
				
				SlidingMenuAdapter.getInstance(this).decrementFavorites();
			}
		}
	}
	
	@Override
	public void onSuccess(RequestType apiMethod, Object result, TreeMap params) {
		// The two responses can arrive in either order. Params first sets pendingRender and waits;
		// item first leaves pendingRender false, and the later params response sees advert
		// non-null and renders.
		switch(apiMethod) {
			case GET_CATEGORY_PARAMS_ADD:
				this.categoryParams = (List) result;
				if (this.advert == null) {
					this.pendingRender = true;
				} else {
					// params added to advert -> render
					showAdvert();
				}
				break;
			case GET_ITEM_BY_ID:
				this.advert = (Advert) result;
				if (this.pendingRender) {
					// advert added to params -> render
					showAdvert();
				}
				break;
			default:
		}
	}
	
	@Override
	public void onFailure(RequestType apiMethod, Exception exception, TreeMap params) {
		switch(apiMethod) {
			case GET_CATEGORY_PARAMS_ADD:
				if (exception instanceof ApiException) {
					// A 404 means the category has no parameter definitions; it is handled like a
					// successful empty result, so the advert still renders. Any other error is
					// reported, the progress is hidden, and nothing renders.
					final int statusCode = ((ApiException) exception).getResponse().code;
					if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
						// There is no params. Show advert.
						if (this.advert == null) {
							this.pendingRender = true;
						} else {
							// params added to advert -> render
							showAdvert();
						}
					} else {
						this.errorReporter.reportError(exception);
						this.progressView.setVisibility(View.GONE);
					}
				} else {
					this.errorReporter.reportError(exception);
					this.progressView.setVisibility(View.GONE);
				}
				break;
			case GET_ITEM_BY_ID:
				// A failed item request leaves advert null, so the content and menu stay hidden.
				this.errorReporter.reportError(exception);
				this.progressView.setVisibility(View.GONE);
				break;
			default:
		}
	}
	
	@SuppressLint({ "NewApi", "CutPasteId" })
	private void showAdvert() {
		if (advert != null) {
			if (advert.images != null && !advert.images.isEmpty()) {
				// NORMAL-size URLs feed the pager; a single image needs no page indicator, so it
				// is hidden.
				final String[] images = advert.getImagesForSize(ImageSize.NORMAL);
				this.photoPager.setAdapter(new ImagePagerAdapter(images));
				if (images.length == 1) {
					this.pageIndicator.setVisibility(View.GONE);
				} else {
					this.pageIndicator.setViewPager(this.photoPager);
				}
			} else {
				// No images at all hides the whole gallery block, pager and indicator included.
				findViewById(R.id.gallery).setVisibility(View.GONE);
			}
				
			((TextView) findViewById(R.id.advert_title)).setText(advert.title);
			
			final LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
			final LinearLayout paramsContainerLayout = (LinearLayout) findViewById(R.id.params_values_layout);
			
			// Price is the first row in the parameter container, drawn in the dedicated price
			// colour.
			if (advert.priceInfo != null) {
				View priceView = layoutInflater.inflate(R.layout.key_value, null);
				final TextView priceKeyView = (TextView) priceView.findViewById(R.id.key_view);
				priceKeyView.setText(advert.priceInfo.getTitle(false));
				final TextView priceValueView = (TextView) priceView.findViewById(R.id.value_view);
				priceValueView.setTextColor(getResources().getColor(R.color.advert_price_color));
				priceValueView.setText(advert.priceInfo.getFormattedPrice());
				paramsContainerLayout.addView(priceView);
			}
			
			final TextView advertStatsView = (TextView) findViewById(R.id.advert_stats);
			if (advert.stats != null) {
				// The timestamp is multiplied by 1000 to get milliseconds for the formatter; the
				// long literal keeps the product in long arithmetic, so a seconds value like
				// 1,700,000,000 does not overflow int.
				advertStatsView.setText(String.format(getString(R.string.advert_stats_template), 
						advert.stats.total, advert.stats.today, 
						DateFormatter.formatDate(getApplicationContext(), 1000l * advert.timestamp)));
			} else {
				advertStatsView.setVisibility(View.GONE);
			}
			
			final ItemGroup params = advert.params;
			// Rows follow the order of the category definitions, not the item. For each
			// definition, the first item parameter with the same id produces at most one row, and
			// the break at the end stops the search. A SELECT value is an option id mapped to its
			// label, for example option id "5" with label "Sedan" shows "Sedan". A SELECT row is
			// added only when some option id matches.
			if (params != null && params.items != null && this.categoryParams != null) {
				final List itemParams = params.items;
				for (CategoryParams param : (List<CategoryParams>) categoryParams) {
					for (ItemParam itemParam : (List<ItemParam>) itemParams) {
						if (param.id.equals(itemParam.id)) {
							View v = layoutInflater.inflate(R.layout.key_value, null);
							final TextView keyView = (TextView) v.findViewById(R.id.key_view);
							keyView.setText(param.title);
							final TextView valueView = (TextView) v.findViewById(R.id.value_view);
							// Only the SELECT type is translated through its options; every other
							// type shows the stored value text as is.
							if (param.type.equals(ParamType.SELECT)) {
								for (ParamValue value : (List<ParamValue>) param.values) {
									if (value.id.equals(itemParam.value)) {
										valueView.setText(value.label);
										paramsContainerLayout.addView(v);
										// The chosen option's children are further definitions
										// matched against the same flat item parameter list, and
										// their rows are added directly after the parent row.
										if (value.children != null) {
											for (CategoryParams childParam : (List<CategoryParams>) value.children) {
												for (ItemParam childItemParam : (List<ItemParam>) itemParams) {
													if (childParam.id.equals(childItemParam.id)) {
														v = layoutInflater.inflate(R.layout.key_value, null);
														final TextView childKeyView = (TextView) v.findViewById(R.id.key_view);
														childKeyView.setText(childParam.title);
														final TextView childValueView = (TextView) v.findViewById(R.id.value_view);
														// A child SELECT row is added even when no option
														// matches, and then its value text is left unset.
														if (childParam.type.equals(ParamType.SELECT)) {
															for (ParamValue childValue : (List<ParamValue>) childParam.values) {
																if (childValue.id.equals(childItemParam.value)) {
																	childValueView.setText(childValue.label);
																}
															}
														} else {
															childValueView.setText(childItemParam.value);
														}
														paramsContainerLayout.addView(v);
														// Only the first item parameter matching a child
														// definition is used.
														break;
													}
												}
											}
										}
									}
								}
							} else {
								valueView.setText(itemParam.value);
								paramsContainerLayout.addView(v);
							}
						 break;
						}
					}
				}
			}
			
			if (advert.catalogJson != null) {
				View v = layoutInflater.inflate(R.layout.key_value, null);
				final TextView keyView = (TextView) v.findViewById(R.id.key_view);
				keyView.setText(R.string.category);
				// The category name is resolved from the advert's catalog JSON using its
				// categoryId and added after all parameter rows.
				final String category = Category.nameFromJson(advert.catalogJson, advert.categoryId);
				final TextView valueView = (TextView) v.findViewById(R.id.value_view);
				valueView.setText(category);
				paramsContainerLayout.addView(v);
			}
			
			// The description is HTML and is rendered through Html.fromHtml; when it is empty, its
			// whole section is hidden.
			if (!TextUtils.isEmpty(advert.description)) {
				((TextView) findViewById(R.id.advert_description)).setText(Html.fromHtml(advert.description));
			} else {
				findViewById(R.id.description_layout).setVisibility(View.GONE);
			}
			
			final LinearLayout sellerDetailsParamsContainerLayout = (LinearLayout) findViewById(R.id.seller_details_layout);
			// City row
			View cityView = layoutInflater.inflate(R.layout.key_value, null);
			((TextView) cityView.findViewById(R.id.key_view)).setText(R.string.city);
			final TextView valueView = (TextView) cityView.findViewById(R.id.value_view);
			// The city row is always added, unlike the address row below.
			valueView.setText(advert.getLocationName());
			sellerDetailsParamsContainerLayout.addView(cityView);
			
			// Address
			if (!TextUtils.isEmpty(advert.address) || !TextUtils.isEmpty(advert.metroId)) {
				View addressView = layoutInflater.inflate(R.layout.key_value, null);
				((TextView) addressView.findViewById(R.id.key_view)).setText(R.string.address);
				final TextView addressValueView = (TextView) addressView.findViewById(R.id.value_view);
				final StringBuilder address = new StringBuilder();
				if (!TextUtils.isEmpty(advert.metroId)) {
					address.append(getString(R.string.metro_prefix));
					address.append(advert.getMetroName());
				}
				if (!TextUtils.isEmpty(advert.address)) {
					if (address.length() > 0) {
						address.append(",\n");
					}
					address.append(advert.address);
				}
				addressValueView.setText(address.toString());
				sellerDetailsParamsContainerLayout.addView(addressView);
			}
			
			final View contactNameView = layoutInflater.inflate(R.layout.key_value, null);
			((TextView) contactNameView.findViewById(R.id.key_view)).setText(advert.seller.title);
			final TextView contactNameValueView = (TextView) contactNameView.findViewById(R.id.value_view);
			contactNameValueView.setText(advert.seller.getDisplayName());
			sellerDetailsParamsContainerLayout.addView(contactNameView);
			
			// Call button
			final Button callButton = (Button) findViewById(R.id.btn_call);
			// With no phone the call button is hidden and gets no listener, which is why onClick
			// only ever sees it for adverts with a phone.
			if (TextUtils.isEmpty(advert.phone)) {
				callButton.setVisibility(View.GONE);
			} else {
				callButton.setVisibility(View.VISIBLE);
				callButton.setText(String.format(getString(R.string.call_btn_template), advert.phone));
				callButton.setOnClickListener(this);
			}
			
			// Contact seller button
			final Button contactSellerButton = (Button) findViewById(R.id.btn_write);
			// phoneOnly adverts hide the write-to-seller button.
			if (advert.phoneOnly) {
				contactSellerButton.setVisibility(View.GONE);
			} else {
				contactSellerButton.setVisibility(View.VISIBLE);
				contactSellerButton.setOnClickListener(this);
			}
			
			// Advert number
			final TextView advertNumberView = (TextView) findViewById(R.id.advert_number);
			advertNumberView.setText(String.format(getString(R.string.advert_number_template), advert.id));
			
			// Rendering is complete, so the progress view gives way to the content.
			this.progressView.setVisibility(View.GONE);
			this.contentView.setVisibility(View.VISIBLE);
			
			// Rebuilds the menu so the favorites and share items appear now that advert is set.
			invalidateOptionsMenu();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_call:
				if (!TextUtils.isEmpty(advert.phone)) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call directly.
					final Uri uri = Uri.parse("tel:" + advert.phone);
					final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					FlurryAgent.logEvent("PlaceCall");
				}
				break;
			case R.id.btn_write:
				// WriteSellerActivity receives only the advert id, under the same "itemId" key
				// this activity reads.
				final Intent writeSeller = new Intent(getApplicationContext(), WriteSellerActivity.class);
				writeSeller.putExtra("itemId", advert.id);
				startActivity(writeSeller);
				break;
			default:
		}
	}
	
	/**
	 * Returns true without checking any cache whenever the network is available. Offline, it looks
	 * up the LARGE-size URL for the pager's current page, first in the image loader's memory cache
	 * and then in its disk cache, and returns false only if neither holds it.
	 */
	final boolean isImageCached() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			return true;
		} else {
			// The pager's current index must lie within the LARGE image array, or the lookup
			// throws.
			final String imageUrl = advert.getImagesForSize(ImageSize.LARGE)[this.photoPager.getCurrentItem()];
			final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			final List memoryCacheResources = com.nostra13.universalimageloader.core.assist.MemoryCacheUtil.findCachedBitmapsForImageUri(imageUrl, imageLoader.getMemoryCache());
			// A non-empty list of cached bitmaps for the URL counts as cached, whatever their
			// sizes.
			if (memoryCacheResources != null && memoryCacheResources.size() > 0) {
				return true;
			} else {
				final File diskCacheFile = com.nostra13.universalimageloader.core.assist.DiscCacheUtil.findInCache(imageUrl, imageLoader.getDiscCache());
				// The disk cache lookup returns a file, which counts only if it exists on disk.
				if (diskCacheFile != null && diskCacheFile.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
}
