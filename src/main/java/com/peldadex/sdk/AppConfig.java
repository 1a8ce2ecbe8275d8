/*
 * Holds the init settings in a form that can't change, created through the nested Builder. The
 * game sets only what it needs, and build() copies the builder's values once. Later changes to the
 * builder don't reach an AppConfig already built.
 */
package com.peldadex.sdk;

/**
 * What the game tells the SDK at init: its area, and whether the player already accepted the
 * game's own privacy policy (then the SDK shows no privacy dialog).
 */
public class AppConfig {
	private PeldaDexArea gameArea;
	private boolean customPrivacyPolicyAccepted;

	private AppConfig(Builder builder) {
		this.gameArea = builder.gameArea;
		this.customPrivacyPolicyAccepted = builder.customPrivacyPolicyAccepted;
	}

	public PeldaDexArea getGameArea() {
		return gameArea;
	}

	public boolean isCustomPrivacyPolicyAccepted() {
		return customPrivacyPolicyAccepted;
	}

	public static class Builder {
		/**
		 * CN is used when the game never calls setGameArea; customPrivacyPolicyAccepted starts as
		 * false.
		 */
		private PeldaDexArea gameArea = PeldaDexArea.CN;
		private boolean customPrivacyPolicyAccepted;

		public Builder setGameArea(PeldaDexArea gameArea) {
			this.gameArea = gameArea;
			return this;
		}

		public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
			this.customPrivacyPolicyAccepted = accepted;
			return this;
		}

		public AppConfig build() {
			return new AppConfig(this);
		}
	}
}
