/*
 * Lists the available languages under a header row that cannot be selected, checks the one that
 * matches the stored locale preference, and lets a tap move that checkmark. Nothing is applied
 * while the screen is open. When the fragment detaches, applySelectedLanguage compares the current
 * selection with the item found at load time. If they differ, it saves the locale preference,
 * switches the default locale and the resource configuration, and has ResourceManager reload fonts
 * and content. loadLanguages sets selectedItem and initialItem together, and onItemClick changes
 * only selectedItem.
 */
package com.welrolio.android.ui.fragment.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.SoundHandler;

import java.util.ArrayList;
import java.util.Locale;

public class KamasutraLanguagesFragment extends KamasutraFragment
{

  private LanguageAdapter adapter;
  private ListView listView;

  /**
   * The row that currently carries the checkmark. It is moved by onItemClick and read when the
   * fragment detaches.
   */
  private LanguageItem selectedItem = null;
  /**
   * The row that matched the preference when the list was built. It stays fixed, so
   * applySelectedLanguage can tell whether anything changed.
   */
  private LanguageItem initialItem = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.settings_list, null);

    setTitle(R.string.settings_usage_language);

    listView = v.findViewById(android.R.id.list);
    listView.setOnItemClickListener(this);
    listView.setPadding(0, 0, 0, 0);

    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TextView headerView = (TextView) (vi.inflate(R.layout.settings_sectionheader_alternative, null, false));
    headerView.setText(R.string.language_section_title);
    // The header takes list position 0 and cannot be selected, so every list position is one ahead
    // of the adapter index that onItemClick reads.
    listView.addHeaderView(headerView, null, false);

    loadLanguages();

    return v;
  }

  private void loadLanguages()
  {
    ArrayList<LanguageItem> items = new ArrayList<>();
    items.add(new LanguageItem(getString(R.string.language_english), getString(R.string.language_english_locale)));
    items.add(new LanguageItem(getString(R.string.language_german), getString(R.string.language_german_locale)));
    items.add(new LanguageItem(getString(R.string.language_spanish), getString(R.string.language_spanish_locale)));
    items.add(new LanguageItem(getString(R.string.language_french), getString(R.string.language_french_locale)));
    items.add(new LanguageItem(getString(R.string.language_italian), getString(R.string.language_italian_locale)));
    items.add(new LanguageItem(getString(R.string.language_korean), getString(R.string.language_korean_locale)));
    items.add(new LanguageItem(getString(R.string.language_portuguese), getString(R.string.language_portuguese_locale)));
    items.add(new LanguageItem(getString(R.string.language_russian), getString(R.string.language_russian_locale)));
    items.add(new LanguageItem(getString(R.string.language_japanese), getString(R.string.language_japanese_locale)));

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // If no locale has been saved yet, the device default such as "en_US" is used, so the first
    // visit still checks a matching language.
    String currentLanguage = prefs.getString(getString(R.string.pref_locale), Locale.getDefault().toString());

    // A stored value like "xx_YY" matches an item whose locale is the prefix "xx". If several
    // items match, each is checked and the last one becomes the selection.
    for (LanguageItem item : items)
      if (currentLanguage.startsWith(item.getLocale()))
      {
        item.setEnabled(true);
        selectedItem = item;
        initialItem = item;
      }

    // Falls back to the first item in the list, so selectedItem and initialItem are never null
    // after loading.
    if (selectedItem == null)
    {
      // we found nothing, default to english
      items.get(0).setEnabled(true);
      selectedItem = items.get(0);
      initialItem = items.get(0);
    }

    // A list of LanguageItem cannot be passed where a list of SettingsItem is expected, because
    // Java generics are invariant. The items are therefore added one by one to a list of the
    // supertype.
    ArrayList<KamasutraSettingsFragment.SettingsItem> itemsCopy = new ArrayList<KamasutraSettingsFragment.SettingsItem>();
    for (LanguageItem item : items)
      itemsCopy.add(item);

    adapter = new LanguageAdapter(getActivity(), itemsCopy);
    listView.setAdapter(adapter);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SoundHandler.playSound(getActivity(), R.raw.tapgeneral);

    // Subtracts one to skip the header row. The adapter holds only LanguageItem objects, so the
    // cast holds.
    LanguageItem currentItem = (LanguageItem) adapter.getItem(position - 1);

    // Clears the old checkmark before setting the new one, so only one row shows as checked.
    // notifyDataSetChanged then redraws the rows.
    selectedItem.setEnabled(false);
    currentItem.setEnabled(true);
    selectedItem = currentItem;
    adapter.notifyDataSetChanged();
  }

  private void applySelectedLanguage()
  {
    // Nothing is written or reloaded when the user leaves the screen with the original language
    // still checked.
    if (initialItem.equals(selectedItem))
      return;

    String locale = selectedItem.getLocale();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(getString(R.string.pref_locale), locale);
    // commit writes the preference synchronously, before the locale and resources are switched
    // below.
    editor.commit();

    Configuration config = getActivity().getBaseContext().getResources().getConfiguration();
    // Read before Locale.setDefault, so it holds the previous default. This lets the font check
    // below also catch a switch away from Korean or Japanese.
    String systemLanguage = Locale.getDefault().toString();

    Locale newLocale = new Locale(locale);

    Locale.setDefault(newLocale);
    config.locale = newLocale;
    getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

    // reload the fonts when switching to or from Korean or Japanese
    if (locale.equals(getString(R.string.language_japanese_locale))
        || locale.equals(getString(R.string.language_korean_locale)) || systemLanguage.startsWith("ko")
        || systemLanguage.startsWith("ja"))
    {
      ResourceManager.getGeorgia(getActivity().getApplicationContext(), true);
      ResourceManager.getGeorgiaBold(getActivity().getApplicationContext(), true);
    }

    // Reloads the app's content lists so they pick up strings from the new configuration.
    ResourceManager.reloadStances(getActivity());
    ResourceManager.reloadPlaces(getActivity());
    ResourceManager.reloadAchievements(getActivity());
    ResourceManager.reloadIdeas(getActivity());
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Leaving this screen is what applies the language. The change takes effect as the fragment
    // detaches, after the superclass has handled the detach.
    applySelectedLanguage();
  }

  public void showNotice()
  {
    // The body is filled in with the display name of the checked language. The dialog cannot be
    // dismissed by back or an outside tap, only by its button, which has no listener.
    new AlertDialog.Builder(getActivity()).setIcon(null).setTitle(R.string.language_change_title)
        .setMessage(String.format(getString(R.string.language_change_body), selectedItem.getName())).setCancelable(false)
        .setPositiveButton(R.string.password_dialog_ok_button, null).create().show();
  }

  /**
   * Uses an empty info text and a fixed drawable. LanguageAdapter hides that icon anyway.
   */
  class LanguageItem extends KamasutraSettingsFragment.SettingsItem
  {

    private String locale;

    public LanguageItem(String name, String locale)
    {
      super(name, "", R.drawable.plcat1);
      this.locale = locale;
    }

    public String getLocale()
    {
      return locale;
    }
  }

  static class LanguageAdapter extends KamasutraSettingsFragment.SettingsAdapter
  {

    public LanguageAdapter(FragmentActivity activity, ArrayList<KamasutraSettingsFragment.SettingsItem> items)
    {
      super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = super.getView(position, convertView, parent);

      // Requires every entry in items to be a LanguageItem, which loadLanguages ensures.
      LanguageItem currentItem = (LanguageItem) items.get(position);

      ImageView iconView = view.findViewById(R.id.list_item_position_icon);
      iconView.setVisibility(View.GONE);

      // The visibility is set explicitly in both cases. The base row only sets the checkmark image
      // when the item is enabled and never hides the view.
      ImageView enabledView = view.findViewById(R.id.list_item_position_tried);
      if (currentItem.isEnabled())
      {
        enabledView.setVisibility(View.VISIBLE);
        enabledView.setImageResource(R.drawable.icon_checkmark_settings);
      }
      else
        enabledView.setVisibility(View.GONE);

      return view;
    }
  }
}
