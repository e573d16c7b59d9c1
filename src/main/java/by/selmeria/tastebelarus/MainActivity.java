/*
 * Builds a fixed list of five dishes on every create, fills the drawer from it, and on a fresh
 * start adds MainFragment to content_frame. getFoodData returns that list itself, not a copy, so
 * callers share the same FoodData objects. updateNavigationDrawer rebuilds the whole drawer
 * adapter from the list and the tasted flags, so it must run after the list is filled and can be
 * run again whenever a flag changes.
 */
package by.selmeria.tastebelarus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holds MainFragment and a navigation drawer that lists every dish and marks those tasted.
 */
public class MainActivity extends FragmentActivity {

	private ArrayList<FoodData> food = new ArrayList<FoodData>();

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Ids follow list order, 0 to 4, which the drawer relies on: a tapped position is handed
		// to MainFragment.setCurrentPage, while the tasted key uses the id.
		food.add(new FoodData(0, R.raw.draniki, R.drawable.draniki,
				"Potato Pancakes", "Драники", "[ˈdranʲiki]", new boolean[] {},
				"Grated potato fried until golden, served hot with sour cream."));
		food.add(new FoodData(1, R.raw.machanka, R.drawable.machanka,
				"Machanka", "Мачанка", "[maˈt͡ʂankə]", new boolean[] {},
				"A thick pork and sausage gravy for dipping pancakes."));
		food.add(new FoodData(2, R.raw.kalduny, R.drawable.kalduny,
				"Kalduny", "Калдуны", "[kəlduˈnɨ]", new boolean[] {},
				"Potato dumplings stuffed with minced meat or mushrooms."));
		food.add(new FoodData(3, R.raw.babka, R.drawable.babka,
				"Potato Babka", "Бабка", "[ˈbapkə]", new boolean[] {},
				"Grated potato with bacon and onion, baked in a pot."));
		food.add(new FoodData(4, R.raw.kholodnik, R.drawable.kholodnik,
				"Kholodnik", "Холодник", "[xəlɐˈdʲnʲik]", new boolean[] {},
				"A cold beetroot soup with kefir, cucumber, dill and egg."));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((MainFragment) getSupportFragmentManager().findFragmentById(
						R.id.content_frame)).setCurrentPage(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		updateNavigationDrawer();

		// After a recreate the fragment manager restores MainFragment itself, so adding it again
		// here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new MainFragment()).commit();
		}
	}

	public ArrayList<FoodData> getFoodData() {
		return food;
	}

	public void updateNavigationDrawer() {
		// The preferences file is named after the package and opened with MODE_MULTI_PROCESS;
		// tests write flags into the same file before launch.
		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_MULTI_PROCESS);
		ArrayList<String> names = new ArrayList<String>();
		for (FoodData f : food) {
			// A tasted dish gets a check mark after its name.
			names.add(prefs.getBoolean(Constants.PREFS_TASTED_PREFIX + f.id,
					false) ? f.name_eng + " \u2713" : f.name_eng);
		}
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
