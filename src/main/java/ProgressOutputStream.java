import java.io.OutputStream;

/**
 * Ignores the written byte; each write shows the current percentage instead.
 */
class ProgressOutputStream extends OutputStream {
	private final Main mainApp;

	ProgressOutputStream(Main mainApp) { // Construtor para associar Main
		this.mainApp = mainApp;
	}

	@Override
	public void write(int b) {
		// Atualiza o texto do label na Main
		mainApp.statusLabel.setText(String.format("%d%%", mainApp.progressPercentage));
		System.out.print("\rProgress: " + mainApp.progressPercentage + "%");

	}
}
