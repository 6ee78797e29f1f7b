package com.minovan.txy.bean;

import java.io.Serializable;

/** One meal of the week's recipes (TxyFood/listRecipesService): its day, meal and dishes. */
public class RecipesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CUID;
	private String DATE;
	private String DINE_TYPE;
	private String FOOD_NAME;
	/** The meal's dishes, as FOOD_IDs joined by ','. */
	private String FOOD_IDS;
	/** The dishes' pictures, paths under Constants.imageGrowPath joined by ','. */
	private String IMG_SRC;

	public String getCUID() {
		return CUID;
	}

	public String getDATE() {
		return DATE;
	}

	public String getDINE_TYPE() {
		return DINE_TYPE;
	}

	public String getFOOD_NAME() {
		return FOOD_NAME;
	}

	public String getFOOD_IDS() {
		return FOOD_IDS;
	}

	public String getIMG_SRC() {
		return IMG_SRC;
	}
}
