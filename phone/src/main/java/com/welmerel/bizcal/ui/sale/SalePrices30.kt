/*
 * Holds three read-only tables that turn a discounted price string into the regular price string,
 * one table per way of formatting the amount. Each table is keyed by the exact formatted text, so
 * a lookup finds the regular price only when the sale string matches character for character,
 * including spacing such as the non-breaking space in some keys. A missing key gives null from
 * Map.get. The discount is about thirty percent: "US$5,59" maps to "US$7,99", and 5.59 / 7.99 ≈
 * 0.70.
 */
package com.welmerel.bizcal.ui.sale

class SalePrices30 {

    /**
     * The three maps differ in where the currency sign sits: before the amount with a country
     * prefix, after the amount, or in a local style such as "₹231.00" or "17,00 zł". In the native
     * map several currencies share a bare "$" sign and are told apart only by the amount.
     */
    companion object {

        /**
         * Maps the sale price string to the regular price string.
         * US price formats.
         */
        @JvmStatic
        val PRICE_MAP_US_30 = mapOf(
            "A$8,61" to "A$12,30",
            "€4,16" to "€5,95",
            "€4,86" to "€6,95",
            "R$16,80" to "R$24,00",
            "DKK40,00" to "DKK58,00",
            "₹231,00" to "₹330,00",
            "₪16,80" to "₪24,00",
            "JP¥699" to "JP¥999",
            "CA$6,29" to "CA$8,99",
            "54,00 $" to "78,00 $",
            "NZ$8,61" to "NZ$12,30",
            "NOK58,00" to "NOK84,00",
            "PLN17,00" to "PLN24,30",
            "₩4.830" to "₩6.900",
            "RUB223,00" to "RUB319,00",
            "SEK57,00" to "SEK82,00",
            "CHF5,59" to "CHF7,99",
            "SGD7,91" to "SGD11,30",
            "HK$39,00" to "HK$56,00",
            "NT$103,00" to "NT\$148,00",
            "CZK99,99" to "CZK149,99",
            "TRY69,00" to "TRY99,00",
            "HUF1.330,00" to "HUF1.900,00",
            "US$5,59" to "US$7,99",
            "£4,55" to "£6,50"
        )

        /**
         * Maps the sale price string to the regular price string.
         * EU price formats.
         */
        @JvmStatic
        val PRICE_MAP_EU_30 = mapOf(
            "A$8,61" to "A$12,30",
            "4,16 €" to "5,95 €",
            "4,86\u00a0€" to "6,95 €",
            "16,80 R$" to "24,00 R$",
            "40,00 DKK" to "58,00 DKK",
            "231,00 ₹" to "330,00 ₹",
            "16,80 ₪" to "24,00 ₪",
            "699 JP¥" to "999 JP¥",
            "6,29 CA$" to "8,99 CA$",
            "54,00 Mex$" to "78,00 Mex$",
            "8,61 NZ$" to "12,30 NZ$",
            "58,00 NOK" to "84,00 NOK",
            "17,00 PLN" to "24,30 PLN",
            "4.830 ₩" to "6.900 ₩",
            "223,00 RUB" to "319,00 RUB",
            "57,00 SEK" to "82,00 SEK",
            "5,59 CHF" to "7,99 CHF",
            "7,91 SGD" to "11,30 SGD",
            "39,00 HK$" to "56,00 HK$",
            "103,00 NT$" to "148,00 NT\$",
            "99,99 CZK" to "149,99 CZK",
            "69,00 TRY" to "99,00 TRY",
            "1.330,00 HUF" to "1.900,00 HUF",
            "5,59 US$" to "7,99 US$",
            "4,55 £" to "6,50 £"
        )

        /**
         * Maps the sale price string to the regular price string.
         * Native price formats.
         */
        @JvmStatic
        val PRICE_MAP_NATIVE_30 = mapOf(
            "A$8,61" to "A$12,30",
            "€ 4,16" to "€ 5,95",
            "€ 4,86" to "€ 6,95",
            "R$16,80" to "R$24,00",
            "40,00 KR." to "58,00 KR.",
            "₹231.00" to "₹330.00",
            "₪ 16.80" to "₪ 24.00",
            "¥ 699" to "¥ 999",
            "\$6,29" to "\$8,99",
            "\$54,00" to "\$78,00",
            "\$8,61" to "\$12,30",
            "NOK 58,00" to "NOK 84,00",
            "PLN 17,00" to "PLN 24,30",
            "17,00 zł" to "24,30 zł",
            "₩4,830" to "₩6,900",
            "57,00 KR" to "82,00 KR",
            "CHF 5,59" to "CHF 7,99",
            "SGD 7,91" to "SGD 11,30",
            "HK\$39.00" to "HK\$56.00",
            "\$103.00" to "\$148.00",
            "99,99 Kč" to "149,99\u00a0Kč",
            "₺69,00" to "₺99,00",
            "1 330,00 FT" to "1 900,00 FT",
            "\$5,59" to "\$7,99",
            "£4,55" to "£6,50"
        )
    }
}
