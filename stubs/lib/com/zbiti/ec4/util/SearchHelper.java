// Stand-in for the zbiti contact-search helper: searches the contacts added to it, by name and by phone number.
// A hit by name comes first; a hit only by phone follows with the matched digits' positions, for highlighting in
// the contact's phone text (several numbers separated by "/"). Results arrive on the main thread.
package com.zbiti.ec4.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SearchHelper {
    public interface OnSearchResultListener {
        void onSearchResult(int[] nameHits, int[] phoneHits, Hashtable<Integer, String> subStrings,
                            Hashtable<Integer, int[]> matchPositions);
    }

    private static final class Contact {
        final String name;
        final int id;
        final String phones;

        Contact(String name, int id, String phones) {
            this.name = name == null ? "" : name;
            this.id = id;
            this.phones = phones == null ? "" : phones;
        }
    }

    private static SearchHelper instance;
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnSearchResultListener listener;

    public static synchronized SearchHelper getInstance() {
        if (instance == null) {
            instance = new SearchHelper();
        }
        return instance;
    }

    public void setOnSearchResultListener(OnSearchResultListener listener) {
        this.listener = listener;
    }

    public synchronized void addContact(String name, int id, String phones) {
        contacts.add(new Contact(name, id, phones));
    }

    public synchronized void resetTree() {
        contacts.clear();
    }

    public synchronized void destroyTree() {
        contacts.clear();
    }

    public void searchContact(final String query) {
        final List<Contact> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Contact>(contacts);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String q = query.trim().toLowerCase();
                List<Integer> byName = new ArrayList<Integer>();
                List<Integer> byPhone = new ArrayList<Integer>();
                final Hashtable<Integer, String> subStrings = new Hashtable<Integer, String>();
                final Hashtable<Integer, int[]> positions = new Hashtable<Integer, int[]>();
                for (Contact c : snapshot) {
                    if (c.name.toLowerCase().contains(q)) {
                        byName.add(c.id);
                        subStrings.put(c.id, c.phones);
                        positions.put(c.id, new int[0]);
                        continue;
                    }
                    int at = c.phones.indexOf(q);
                    if (at >= 0) {
                        byPhone.add(c.id);
                        int[] pos = new int[q.length()];
                        for (int i = 0; i < pos.length; i++) {
                            pos[i] = at + i;
                        }
                        subStrings.put(c.id, c.phones);
                        positions.put(c.id, pos);
                    }
                }
                final int[] nameHits = toArray(byName);
                final int[] phoneHits = toArray(byPhone);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSearchResult(nameHits, phoneHits, subStrings, positions);
                        }
                    }
                });
            }
        }).start();
    }

    private static int[] toArray(List<Integer> ids) {
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }
}
