/*
 * Formats a number or a string for display according to a format code. The format string is first
 * looked up as a key among named entries; when it is not a key, the '' entry treats it as a
 * DecimalFormat pattern. Both public constructors build that key-to-Text map and pass it to the
 * private constructor, whose lambda does the lookup only when the text is read. Parsing and
 * formatting errors therefore surface on reading, not at construction. NumericFormatEntries
 * supplies the currency, integer and hours-and-minutes codes used by both constructors.
 */
package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.map.Joined;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.map.MapWrap;
import cz.solmetro.amber.text.TextWrap;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class FormattedText extends TextWrap {

    /**
     * A Double gets only the numeric codes and the pattern fallback. In the pattern, ¤ is replaced
     * by the default currency before DecimalFormat sees it.
     */
    public FormattedText(final String format, final Double value) {
        this(
            format,
            new Joined<>(
                new NumericFormatEntries(() -> value),
                new MapOf<>(
                    new MapEntry<>(
                        "",
                        (Text) () -> new DecimalFormat(format.replace("¤", SettingCore.getDefaultCurrency())).format(value)
                    )
                )
            )
        );
    }

    public FormattedText(final String format, final String value) {
        this(
            format,
            new Joined<>(
                new NumericFormatEntries(() -> Double.parseDouble(value)),
                new MapOf<>(
                    new MapEntry<>(
                        "D",
                        (Text) () -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                            value.length() == 8 ? new SfaDate(Integer.parseInt(value)).toDate() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value)
                        )
                    ),
                    new MapEntry<>(
                        "DT",
                        (Text) () -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value))
                    ),
                    new MapEntry<>(
                        "",
                        new Text() {
                            @Override
                            public String asString() throws Exception {
                                // Unlike the numeric codes, this fallback does not throw on text:
                                // a non-numeric value is returned unchanged, and a numeric one is
                                // formatted with the pattern.
                                return isNumeric(value) ? new DecimalFormat(format.replace("¤", SettingCore.getDefaultCurrency())).format(Double.parseDouble(value)) : value;
                            }

                            // Any string that Double.parseDouble accepts counts as numeric,
                            // including exponent forms such as 1e3 and values with surrounding
                            // whitespace.
                            private boolean isNumeric(final String value) throws Exception {
                                try {
                                    Double.parseDouble(value);
                                    return true;
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                            }
                        }
                    )
                )
            )
        );
    }

    private FormattedText(final String entry, final Map<String, Text> entries) {
        // An unknown code picks the '' entry, which both public constructors provide. For example,
        // the format #,##0.00 is not a key, so the value goes through DecimalFormat with that
        // pattern.
        super(() -> Objects.requireNonNull(entries.get(entries.containsKey(entry) ? entry : "")).asString());
    }

    private static final class NumericFormatEntries extends MapWrap<String, Text> {

        /**
         * The value is a supplier read only when an entry is formatted, which lets the String
         * constructor defer its parse.
         */
        public NumericFormatEntries(final Value<Double> value) {
            super(
                new MapOf<>(
                    new MapEntry<>(
                        "C",
                        (Text) () -> {
                            // Starts from the locale's currency format but swaps its symbol for
                            // the default currency setting.
                            final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
                            dfs.setCurrencySymbol(SettingCore.getDefaultCurrency());
                            final DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
                            df.setDecimalFormatSymbols(dfs);
                            // The minimum fraction digits come from the setting record loaded by a
                            // fixed id, with its decimal value truncated to int. At most 6
                            // fraction digits are shown.
                            df.setMinimumFractionDigits(((SettingCore) Application.getInstance().getDao(SettingCore.class).load(UUID.fromString("6E857443-04A0-46D3-A239-4FD326F5DC34"))).getValueDecimal().intValue());
                            df.setMaximumFractionDigits(6);
                            return df.format(value.value());
                        }
                    ),
                    new MapEntry<>(
                        "C0",
                        (Text) () -> {
                            final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
                            dfs.setCurrencySymbol(SettingCore.getDefaultCurrency());
                            final DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
                            df.setDecimalFormatSymbols(dfs);
                            // C0 drops all fraction digits. DecimalFormat rounds half-even by
                            // default, so 2.5 shows as 2 and 3.5 as 4, each with the currency
                            // symbol.
                            df.setMaximumFractionDigits(0);
                            return df.format(value.value());
                        }
                    ),
                    new MapEntry<>("I",(Text) () -> NumberFormat.getIntegerInstance().format(value.value())),
                    new MapEntry<>(
                        "HM",
                        (Text) () -> {
                            // value is a number of minutes, shown as hours and minutes
                            final double minutes = value.value();
                            // The cast applies before the division, so fractions of a minute are
                            // dropped: 135.9 gives 2 and 15. Negative values keep their sign, so
                            // -75 gives -1 and -15.
                            return String.format(Locale.getDefault(), Application.getInstance().getString(R.string.dashboard_hm_format), (int) minutes / 60, ((int) minutes % 60));
                        }
                    )
                )
            );
        }
    }
}
