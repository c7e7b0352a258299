/*
 * Holds three read-only tables that map a sale price string to the regular price string, one table
 * per formatting style of the amount. Keys are matched as exact text, so a lookup hits only when
 * spacing and separators match, including the non-breaking space in some keys. A miss gives null.
 * Each sale price is about half the regular one: "HUF950,00" maps to "HUF1.900,00", and 950 is
 * half of 1900, while "US$3,99" against "US$7,99" gives 3.99 / 7.99 ≈ 0.50.
 */
package com.welmerel.bizcal.ui.sale

class SalePrices50 {

    /**
     * Compared with SalePrices30, the native table here has no "A$" entry, and the EU table writes
     * the Australian dollar as "AU$". A string in those forms that matches a thirty-percent table
     * can therefore miss here.
     */
    companion object {

        /**
         * Maps the sale price string to the regular price string.
         * US price formats.
         */
        @JvmStatic
        val PRICE_MAP_US_50 = mapOf(
            "A$6,15" to "A$12,30",
            "€2,97" to "€5,95",
            "€3,47" to "€6,95",
            "R$12,00" to "R$24,00",
            "DKK29,00" to "DKK58,00",
            "₹165,00" to "₹330,00",
            "₪12,00" to "₪24,00",
            "JP¥499" to "JP¥999",
            "CA$4,49" to "CA$8,99",
            "39,00 $" to "78,00 $",
            "NZ$6,15" to "NZ$12,30",
            "NOK42,00" to "NOK84,00",
            "PLN12,15" to "PLN24,30",
            "₩3.450" to "₩6.900",
            "RUB159,00" to "RUB319,00",
            "SEK41,00" to "SEK82,00",
            "CHF3,99" to "CHF7,99",
            "SGD5,65" to "SGD11,30",
            "HK$28,00" to "HK$56,00",
            "NT$74,00" to "NT\$148,00",
            "CZK74,99" to "CZK149,99",
            "TRY49,00" to "TRY99,00",
            "HUF950,00" to "HUF1.900,00",
            "US$3,99" to "US$7,99",
            "£3,25" to "£6,50"
        )

        /**
         * Maps the sale price string to the regular price string.
         * EU price formats.
         */
        @JvmStatic
        val PRICE_MAP_EU_50 = mapOf(
            "6,15 AU$" to "12,30 AU$",
            "2,97 €" to "5,95 €",
            "3,47\u00a0€" to "6,95 €",
            "12,00 R$" to "24,00 R$",
            "29,00 DKK" to "58,00 DKK",
            "165,00 ₹" to "330,00 ₹",
            "12,00 ₪" to "24,00 ₪",
            "499 JP¥" to "999 JP¥",
            "4,49 CA$" to "8,99 CA$",
            "39,00 Mex$" to "78,00 Mex$",
            "6,15 NZ$" to "12,30 NZ$",
            "42,00 NOK" to "84,00 NOK",
            "12,15 PLN" to "24,30 PLN",
            "3.450 ₩" to "6.900 ₩",
            "159,00 RUB" to "319,00 RUB",
            "41,00 SEK" to "82,00 SEK",
            "3,99 CHF" to "7,99 CHF",
            "5,65 SGD" to "11,30 SGD",
            "28,00 HK$" to "56,00 HK$",
            "74,00 NT$" to "148,00 NT\$",
            "74,99 CZK" to "149,99 CZK",
            "49,00 TRY" to "99,00 TRY",
            "950,00 HUF" to "1.900,00 HUF",
            "3,99 US$" to "7,99 US$",
            "3,25 £" to "6,50 £"
        )

        /**
         * Maps the sale price string to the regular price string.
         * Native price formats.
         */
        @JvmStatic
        val PRICE_MAP_NATIVE_50 = mapOf(
            "€ 2,97" to "€ 5,95",
            "€ 3,47" to "€ 6,95",
            "R$12,00" to "R$24,00",
            "29,00 KR." to "58,00 KR.",
            "₹165.00" to "₹330.00",
            "₪ 12.00" to "₪ 24.00",
            "¥ 499" to "¥ 999",
            "\$39,00" to "\$78,00",
            "\$6,15" to "\$12,30",
            "NOK 42,00" to "NOK 84,00",
            "PLN 12,15" to "PLN 24,30",
            "12,15 zł" to "24,30 zł",
            "₩3,450" to "₩6,900",
            "41,00 KR" to "82,00 KR",
            "CHF 3,99" to "CHF 7,99",
            "SGD 5,65" to "SGD 11,30",
            "HK\$28.00" to "HK\$56.00",
            "\$74.00" to "\$148.00",
            "74,99 Kč" to "149,99\u00a0Kč",
            "₺49,00" to "₺99,00",
            "950,00 FT" to "1 900,00 FT",
            "\$3,99" to "\$7,99",
            "£3,25" to "£6,50"
        )
    }
}
