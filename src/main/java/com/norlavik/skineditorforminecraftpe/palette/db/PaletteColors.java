/*
 * One palette colour as a plain entity. paletteId links it to its palette's row, and color holds
 * the colour as text.
 */
package com.norlavik.skineditorforminecraftpe.palette.db;

public class PaletteColors {

    private Long id;
    /**
     * PaletteColorsDao finds a palette's colours by matching this value against the palette's id.
     */
    private Long paletteId;
    private String color;

    public PaletteColors(Long id, Long paletteId, String color) {
        this.id = id;
        this.paletteId = paletteId;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPaletteId() {
        return paletteId;
    }

    public void setPaletteId(Long paletteId) {
        this.paletteId = paletteId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
