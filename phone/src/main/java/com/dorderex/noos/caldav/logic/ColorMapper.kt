/*
 * Translates between CSS color names and hex strings in both directions from one fixed table. The
 * name-to-hex map is written out by hand, and a reverse map is built from it once when the object
 * is first initialized. Name lookups lowercase the input and hex lookups uppercase it, so callers
 * may use any letter case. Null or unknown input yields null. Results come back exactly as stored,
 * so a returned hex keeps the table's own case.
 */
package com.dorderex.noos.caldav.logic

/**
 * Holds no mutable state; both maps are read-only once the object is initialized, so lookups need
 * no ordering between calls.
 */
object ColorMapper {
    /**
     * Maps the CSS colors to a corresponding hex code.
     */
    val colors = mapOf(
        "crimson"              to "#dc143c",
        "red"                  to "#FF0000",
        "orange"               to "#ffa500",
        "maroon"               to "#800000",
        "hotpink"              to "#ff69b4",
        "chocolate"            to "#d2691e",
        "salmon"               to "#fa8072",
        "gold"                 to "#ffd700",
        "olive"                to "#808000",
        "green"                to "#008000",
        "darkolivegreen"       to "#556b2f",
        "lightgreen"           to "#90ee90",
        "teal"                 to "#008080",
        "deepskyblue"          to "#00bfff",
        "dodgerblue"           to "#1e90ff",
        "mediumturquoise"      to "#48d1cc",
        "navy"                 to "#000080",
        "purple"               to "#800080",
        "darkviolet"           to "#9400d3",
        "orchid"               to "#da70d6",
        "gray"                 to "#808080",
        "black"                to "#000000",
        "lightcoral"           to "#f08080",
        "brown"                to "#a52a2a",
        "magenta"              to "#ff00ff",
        "darkred"              to "#8b0000",
        "firebrick"            to "#b22222",
        "indianred"            to "#cd5c5c",
        "lightsalmon"          to "#ffa07a",
        "darksalmon"           to "#e9967a",
        "rosybrown"            to "#bc8f8f",
        "aqua"                 to "#00FFFF",
        "lime"                 to "#00FF00",
        "yellow"               to "#FFFF00",
        "beige"                to "#f5f5dc",
        "coral"                to "#ff7f50",
        "tomato"               to "#ff6347",
        "orangered"            to "#ff4500",
        "darkorange"           to "#ff8c00",
        "orange"               to "#ffa500",
        "lightyellow"          to "#ffffe0",
        "lemonchiffon"         to "#fffacd",
        "lightgoldenrodyellow" to "#fafad2",
        "papayawhip"           to "#ffefd5",
        "moccasin"             to "#ffe4b5",
        "peachpuff"            to "#ffdab9",
        "palegoldenrod"        to "#eee8aa",
        "khaki"                to "#f0e68c",
        "darkkhaki"            to "#bdb76b",
        "olive"                to "#808000",
        "yellowgreen"          to "#9acd32",
        "silver"               to "#C0C0C0",
        "olivedrab"            to "#6b8e23",
        "lawngreen"            to "#7cfc00",
        "chartreuse"           to "#7fff00",
        "greenyellow"          to "#adff2f",
        "palegreen"            to "#98fb98",
        "lightgreen"           to "#90ee90",
        "mediumspringgreen"    to "#00fa9a",
        "springgreen"          to "#00ff7f",
        "mediumseagreen"       to "#3cb371",
        "seagreen"             to "#2e8b57",
        "forestgreen"          to "#228b22",
        "green"                to "#008000",
        "darkgreen"            to "#006400",
        "lime"                 to "#00FF00",
        "limegreen"            to "#32cd32",
        "lightseagreen"        to "#20b2aa",
        "mediumaquamarine"     to "#66cdaa",
        "turquoise"            to "#40e0d0",
        "aquamarine"           to "#7fffd4",
        "paleturquoise"        to "#afeeee",
        "lightcyan"            to "#e0ffff",
        "cyan"                 to "#00ffff",
        "aqua"                 to "#00FFFF",
        "darkturquoise"        to "#00ced1",
        "cadetblue"            to "#5f9ea0",
        "steelblue"            to "#4682b4",
        "lightblue"            to "#add8e6",
        "powderblue"           to "#b0e0e6",
        "lightskyblue"         to "#87cefa",
        "skyblue"              to "#87ceeb",
        "deepskyblue"          to "#00bfff",
        "cornflowerblue"       to "#6495ed",
        "royalblue"            to "#4169e1",
        "blue"                 to "#0000FF",
        "mediumblue"           to "#0000cd",
        "darkblue"             to "#00008b",
        "navy"                 to "#000080",
        "midnightblue"         to "#191970",
        "darkslateblue"        to "#483d8b",
        "slateblue"            to "#6a5acd",
        "mediumslateblue"      to "#7b68ee",
        "mediumpurple"         to "#9370db",
        "blueviolet"           to "#8a2be2",
        "indigo"               to "#4b0082",
        "darkorchid"           to "#9932cc",
        "darkviolet"           to "#9400d3",
        "mediumorchid"         to "#ba55d3",
        "thistle"              to "#d8bfd8",
        "plum"                 to "#dda0dd",
        "violet"               to "#ee82ee",
        "fuchsia"              to "#FF00FF",
        "mediumvioletred"      to "#c71585",
        "palevioletred"        to "#db7093",
        "deeppink"             to "#ff1493",
        "fuchsia"              to "#FF00FF",
        "pink"                 to "#ffc0cb",
        "lightpink"            to "#ffb6c1",
        "antiquewhite"         to "#faebd7",
        "linen"                to "#faf0e6",
        "lavenderblush"        to "#fff0f5",
        "mistyrose"            to "#ffe4e1",
        "lavender"             to "#e6e6fa",
        "azure"                to "#f0ffff",
        "lightsteelblue"       to "#b0c4de",
        "lightslategray"       to "#778899",
        "slategray"            to "#708090",
        "darkslategray"        to "#2f4f4f",
        "ivory"                to "#fffff0",
        "floralwhite"          to "#fffaf0",
        "seashell"             to "#fff5ee",
        "beige"                to "#f5f5dc",
        "oldlace"              to "#fdf5e6",
        "whitesmoke"           to "#f5f5f5",
        "ghostwhite"           to "#f8f8ff",
        "snow"                 to "#fffafa",
        "white"                to "#FFFFFF",
        "darkgray"             to "#a9a9a9",
        "lightgray"            to "#d3d3d3",
        "gainsboro"            to "#dcdcdc",
        "silver"               to "#C0C0C0",
        "gray"                 to "#808080",
        "dimgray"              to "#696969",
        "black"                to "#000000",
        "white"                to "#FFFFFF"
    )

    /**
     * Built by walking colors in insertion order, with toMap keeping the last pair for each key.
     * When several names share a hex, the later name wins: #00FFFF is held by aqua and then cyan,
     * so it resolves to cyan, and #FF00FF is held by magenta and then fuchsia, so it resolves to
     * fuchsia. Keys are uppercased so that mixed-case table values such as #dc143c and #FF0000
     * meet in one form.
     */
    private val hexToNameMap = colors.map { it.value.uppercase() to it.key }.toMap()

    /**
     * Returns the stored hex for a name in the table's original case, so crimson gives #dc143c but
     * red gives #FF0000. Spellings not in the table, such as names with spaces, give null.
     */
    fun nameToHex(colorName: String?): String? {
        // Null returns at once, before lowercase is ever called on the input.
        if (colorName == null) return null
        // Every table key is lowercase, so lowercasing the input lets Red and RED both match red.
        return colors[colorName.lowercase()]
    }

    /**
     * Reverse of nameToHex, but the input must include the leading # because every stored value
     * starts with one. For example, dc143c alone returns null, while #DC143C or #dc143c returns
     * crimson.
     */
    fun hexToName(hexCode: String?): String? {
        if (hexCode == null) return null
        // Uppercasing the input matches the uppercased keys of hexToNameMap. Three-digit shorthand
        // such as #f00 has no entry, so it returns null rather than red.
        return hexToNameMap[hexCode.uppercase()]
    }
}
