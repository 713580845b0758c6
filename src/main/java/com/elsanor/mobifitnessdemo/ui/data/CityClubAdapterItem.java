/*
 * Flattens a club list into rows for a list adapter, inserting a city header before each city's
 * clubs when the clubs span more than one city. transformItems first collects the distinct
 * non-null cities in sorted order, then emits club rows; with zero or one city the clubs come back
 * in input order without headers.
 */
package com.elsanor.mobifitnessdemo.ui.data;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.database.Club;

import java.util.ArrayList;
import java.util.List;

/**
 * An item is either a club row with a null city or a city header with a null club.
 */
public class CityClubAdapterItem {

    public final Club club;
    public final String city;

    private CityClubAdapterItem(Club club, String city) {
        this.club = club;
        this.city = city;
    }

    public static List<CityClubAdapterItem> transformItems(List<Club> clubs) {
        if (!clubs.isEmpty()) {
            List<String> cities = Stream.of(clubs)
                    .map(Club::getCity)
                    .filter(item -> item != null)
                    .distinct()
                    .sorted()
                    .collect(Collectors.toList());
            List<CityClubAdapterItem> items = new ArrayList<>();
            // Example: clubs A (city Y), B (no city) and C (city X) become B, header X, C, header
            // Y, A; within a city the input order is kept.
            if (cities.size() > 1) {
                // Clubs without a city come first, under no header.
                Stream.of(clubs)
                        .filter(club -> club.getCity() == null)
                        .forEach(club -> items.add(new CityClubAdapterItem(club, null)));
                for (final String city : cities) {
                    items.add(new CityClubAdapterItem(null, city));
                    Stream.of(clubs)
                            .filter(club -> TextUtils.equals(club.getCity(), city))
                            .forEach(club -> items.add(new CityClubAdapterItem(club, null)));
                }
            } else {
                for (Club club : clubs) {
                    items.add(new CityClubAdapterItem(club, null));
                }
            }
            return items;
        } else {
            return new ArrayList<>();
        }
    }
}
