/*
 * Maps a SearchEngine's ordinal to its icon drawable or its name string resource. Ordinals 0–3 are
 * covered, and any other ordinal throws NoWhenBranchMatchedException.
 */
package unnamed;

import android.widget.ImageView;

import com.renviro.browser.R;

public abstract class SearchEngineUi {
	public static void setEngineIcon(ImageView imageView, SearchEngine searchEngine) {
		searchEngine.getClass();
		// The tint is cleared before the icon is set, so the icon is drawn in its own colors.
		imageView.setImageTintList(null);
		int n;
		switch (searchEngine.ordinal()) {
			case 0: {
				n = R.drawable.ic_engine_yandex;
				break;
			}
			case 1: {
				n = R.drawable.ic_engine_google;
				break;
			}
			case 2: {
				n = R.drawable.ic_engine_bing;
				break;
			}
			case 3: {
				n = R.drawable.ic_engine_ddg;
				break;
			}
			default: {
				throw new kotlin.NoWhenBranchMatchedException();
			}
		}
		imageView.setImageResource(n);
	}

	public static int getEngineName(SearchEngine searchEngine) {
		// No explicit null check here, but a null engine still throws NullPointerException when
		// ordinal is called.
		switch (searchEngine.ordinal()) {
			case 0: {
				return R.string.engine_yandex;
			}
			case 1: {
				return R.string.engine_google;
			}
			case 2: {
				return R.string.engine_bing;
			}
			case 3: {
				return R.string.engine_ddg;
			}
		}
		throw new kotlin.NoWhenBranchMatchedException();
	}
}
