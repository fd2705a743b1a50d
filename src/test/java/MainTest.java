/*
 * Tests that start Main on a fresh Stage, read its private controls by reflection, and fire them
 * on the JavaFX thread. They check texts, styles, the jar it writes and the jpack.properties file
 * it saves. The helpers naFX, executar and esperar carry each action or check over to the JavaFX
 * thread and wait for it, with a 10 s limit. The toolkit starts once for the class, the config
 * file is deleted before each test, and the stage is closed after each one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real window as the program joins it: Main.start on a new Stage, its own controls fired
 * on the JavaFX thread. The working directory is target/, where jpack.properties is kept.
 */
class MainTest {
	/**
	 * Relative path, so it resolves against the working directory. limparConfig deletes it and
	 * lerConfig reads it back.
	 */
	private static final File CONFIG = new File("jpack.properties");

	/**
	 * JUnit gives each test a fresh directory, which holds every file, folder and jar the tests
	 * create.
	 */
	@TempDir
	Path dir;
	private Main main;
	/**
	 * Set only by abrir, so it stays null in a test that never opens the window, and fechar then
	 * skips it.
	 */
	private Stage stage;

	/**
	 * Implicit exit is turned off so that closing one test's stage does not end the toolkit for
	 * the tests that follow. Platform.startup throws if it runs a second time, so it runs only
	 * here, once.
	 */
	@BeforeAll
	static void iniciarToolkit() {
		Platform.setImplicitExit(false);
		Platform.startup(() -> {
		});
	}

	/**
	 * With no file left over, Main starts with its defaults: the light theme and Portuguese, as
	 * the first test expects.
	 */
	@BeforeEach
	void limparConfig() {
		CONFIG.delete();
	}

	/**
	 * Stage.close must run on the JavaFX thread, so it goes through executar.
	 */
	@AfterEach
	void fechar() throws Exception {
		if (stage != null) {
			executar(() -> stage.close());
		}
	}

	@Test
	void iniciaComTemaClaroPortuguesEIcone() throws Exception {
		abrir();
		assertEquals(List.of(recurso("styleClaro.css")), folhasDaCena());
		assertEquals("Projeto", this.<Label>campo("labelProjeto").getText());
		assertEquals("Adicionar Arquivos/Pasta", this.<TitledPane>campo("addArqAccordion").getText());
		assertEquals("+ OPÇÕES", this.<Button>campo("opcoes").getText());
		assertEquals(1, stage.getIcons().size());
		assertFalse(stage.getIcons().get(0).isError());
	}

	@Test
	void arquivosEscolhidosSaoListadosNoPainel() throws Exception {
		abrir();
		File a = arquivo("a.txt", "a"), pasta = Files.createDirectory(dir.resolve("pasta")).toFile();
		escolherArquivos(a, pasta);
		List<String> nomes = naFX(() -> {
			VBox lista = (VBox) ((ScrollPane) this.<TitledPane>campo("addArqAccordion").getContent()).getContent();
			List<String> textos = new ArrayList<>();
			// Only Label children are collected, so the hbox holding the browse button is left out
			// of the names.
			lista.getChildren().stream().filter(Label.class::isInstance).forEach(n -> textos.add(((Label) n).getText()));
			assertTrue(lista.getChildren().contains(campo("hbox")), "o botão Procurar continua no painel");
			return textos;
		});
		assertEquals(List.of("a.txt", "pasta"), nomes);
		// The chooser's dialogs are gone, so AWT lets the program end when its window closes.
		for (java.awt.Window janela : java.awt.Window.getWindows()) {
			assertFalse(janela.isDisplayable());
		}
	}

	@Test
	void iniciarGravaJarComManifestArquivoEPasta() throws Exception {
		abrir();
		File projeto = Files.createDirectory(dir.resolve("projeto")).toFile();
		File a = arquivo("a.txt", "x".repeat(1500));
		Files.createDirectories(dir.resolve("pasta/sub"));
		File pasta = dir.resolve("pasta").toFile();
		arquivo("pasta/sub/c.txt", "c");
		escolherArquivos(a, pasta);
		executar(() -> preencherEIniciar(projeto, "saida.jar"));

		try (JarFile jar = new JarFile(new File(projeto, "saida.jar"))) {
			List<String> entradas = new ArrayList<>();
			jar.stream().forEach(e -> entradas.add(e.getName()));
			// The exact list also fixes the order: the manifest comes first, then the file, then
			// each folder with its trailing slash before what it holds.
			assertEquals(List.of("META-INF/MANIFEST.MF", "a.txt", "pasta/", "pasta/sub/", "pasta/sub/c.txt"), entradas);
			Attributes manifest = jar.getManifest().getMainAttributes();
			assertEquals("2.0", manifest.getValue("Manifest-Version"));
			assertEquals("com.ex.App", manifest.getValue("Main-Class"));
			assertEquals("lib/x.jar", manifest.getValue("Class-Path"));
			try (InputStream in = jar.getInputStream(jar.getEntry("a.txt"))) {
				// All 1500 characters are compared, so a copy that stopped partway would fail.
				assertEquals("x".repeat(1500), new String(in.readAllBytes()));
			}
		}
		// The label and indicator are polled until they show completion, for up to about 10 s.
		esperar(() -> main.statusLabel.getText().endsWith("100%")
				&& this.<ProgressIndicator>campo("progressIndicator").getProgress() == 1.0);
		assertEquals("", this.<TextField>campo("textFieldJarTitulo").getStyle());

		// A chosen META-INF folder repeats the manifest entry, so this build fails.
		Files.createDirectories(dir.resolve("META-INF"));
		// The parent of the written file is the chosen META-INF folder, so it adds its own
		// MANIFEST.MF next to the generated one.
		escolherArquivos(a, arquivo("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n").getParentFile());
		executar(() -> preencherEIniciar(projeto, "erro.jar"));
		esperar(() -> main.statusLabel.getText().equals("Erro: duplicate entry: META-INF/MANIFEST.MF"));
		assertFalse(new File(projeto, "erro.jar").exists());
		// After a failed build, the indicator is hidden again.
		assertFalse(this.<ProgressIndicator>campo("progressIndicator").isVisible());
	}

	@Test
	void camposInvalidosGanhamBordaVermelha() throws Exception {
		abrir();
		TextField projeto = campo("projetoCaminho"), titulo = campo("textFieldJarTitulo"),
				mainClass = campo("mainClassTF");
		// With an empty form, each required field and the empty files panel get a style that
		// contains red.
		executar(() -> this.<Button>campo("iniciar").fire());
		assertTrue(projeto.getStyle().contains("red"));
		assertTrue(titulo.getStyle().contains("red"));
		assertTrue(mainClass.getStyle().contains("red"));
		TitledPane arquivos = campo("addArqAccordion");
		assertTrue(arquivos.getStyle().contains("red"), "nenhum arquivo escolhido");
		// Every field is now valid but no files are chosen yet, so no jar may appear.
		executar(() -> preencherEIniciar(dir.toFile(), "saida.jar"));
		assertFalse(new File(dir.toFile(), "saida.jar").exists());

		escolherArquivos(arquivo("a.txt", "a"));
		// Once a file is chosen, only the title "saida" is refused, because it lacks .jar, and the
		// other styles are cleared to "".
		executar(() -> preencherEIniciar(dir.toFile(), "saida"));
		assertEquals("", projeto.getStyle());
		assertTrue(titulo.getStyle().contains("red"), "um título sem .jar");
		assertEquals("", mainClass.getStyle());
		assertEquals("", arquivos.getStyle());
		assertFalse(new File(dir.toFile(), "saida").exists());
	}

	@Test
	void resetLimpaOFormulario() throws Exception {
		abrir();
		executar(() -> {
			preencherEIniciar(dir.toFile(), "saida.jar");
			// The status is set by hand so that Reset has something to clear.
			main.statusLabel.setText("Status: 100%");
			item("Reset").fire();
		});
		for (String nome : List.of("projetoCaminho", "textFieldJarTitulo", "mainClassTF", "maniClassPath")) {
			assertEquals("", this.<TextField>campo(nome).getText(), nome);
		}
		// Reset puts the manifest version back to "1.0", not to empty.
		assertEquals("1.0", this.<TextField>campo("maniVersionTF").getText());
		assertEquals("", main.statusLabel.getText());
		assertFalse(this.<ProgressIndicator>campo("progressIndicator").isVisible());
	}

	@Test
	void alemaoRenomeiaAJanelaEGrava() throws Exception {
		abrir();
		executar(() -> item("Language", "Deutsch").fire());
		assertEquals("Projekt", this.<Label>campo("labelProjeto").getText());
		assertEquals("JAR Titel", this.<Label>campo("labelJarTitulo").getText());
		assertEquals("Dateien/Ordner hinzufügen", this.<TitledPane>campo("addArqAccordion").getText());
		assertEquals("STARTEN", this.<Button>campo("iniciar").getText());
		assertEquals("+ OPTIONEN", this.<Button>campo("opcoes").getText());
		assertEquals("JAR bearbeiten", this.<MenuItem>campo("jarEdit").getText());
		assertEquals("Durchsuchen", this.<Button>campo("browseButton").getText());
		assertEquals("Durchsuchen", this.<Button>campo("addArq").getText());
		// Switching language writes the file at once and keeps the current theme, styleClaro.css.
		Properties config = lerConfig();
		assertEquals("alemao", config.getProperty("language"));
		assertEquals("styleClaro.css", config.getProperty("theme"));
	}

	@Test
	void cadaTemaTrocaAFolhaEGrava() throws Exception {
		abrir();
		Set<String> temas = new HashSet<>();
		for (MenuItem entrada : ((Menu) item("Tema")).getItems()) {
			executar(entrada::fire);
			Properties config = lerConfig();
			String tema = config.getProperty("theme");
			// The theme saved in the file must be the sheet the scene now uses, so each entry is
			// checked against what it wrote.
			assertEquals(List.of(recurso(tema)), folhasDaCena(),
					entrada.getText());
			assertEquals("portugues", config.getProperty("language"));
			temas.add(tema);
		}
		// Counting distinct saved themes shows that the menu's entries yield 14 different sheets.
		assertEquals(14, temas.size());
	}

	@Test
	void configuracaoSalvaValeNoProximoInicio() throws Exception {
		// Written before abrir, so Main.start must read it while it builds the window.
		Files.writeString(CONFIG.toPath(), "theme=styleDarkRoxo.css\nlanguage=ingles\n");
		abrir();
		assertEquals(List.of(recurso("styleDarkRoxo.css")), folhasDaCena());
		assertEquals("Project", this.<Label>campo("labelProjeto").getText());
		assertEquals("START", this.<Button>campo("iniciar").getText());
		assertEquals("ingles", lerConfig().getProperty("language"));
	}

	@Test
	void aboutAbreJanelaModal() throws Exception {
		abrir();
		// Fired without waiting for it to finish, so the test thread is free to look for the
		// window while the action may still be running.
		Platform.runLater(() -> item("About").fire());
		Stage about = (Stage) esperarJanela("About");
		naFX(() -> {
			assertEquals(Modality.APPLICATION_MODAL, about.getModality());
			assertFalse(about.getIcons().get(0).isError());
			assertNotNull(((ImageView) about.getScene().getRoot().lookup(".image-view")).getImage());
			assertTrue(about.getScene().getRoot().lookupAll(".label").stream()
					.anyMatch(n -> "Version: 1.0 x64".equals(((Label) n).getText())));
			assertTrue(((TextArea) about.getScene().getRoot().lookup(".text-area")).getText()
					.contains("All Rights Reserved."));
			about.close();
			return null;
		});
	}

	@Test
	void editarJarListaRemoveCopiaECola() throws Exception {
		File jar = dir.resolve("lib.jar").toFile();
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
			for (String nome : List.of("com/", "com/A.class", "b.txt")) {
				jos.putNextEntry(new JarEntry(nome));
				jos.closeEntry();
			}
		}
		abrir();
		// Queued without waiting, like About, and the dialog is then found by its title.
		Platform.runLater(() -> this.<MenuItem>campo("jarEdit").fire());
		Window janela = esperarJanela("Editar JAR");
		naFX(() -> {
			DialogPane pane = (DialogPane) janela.getScene().getRoot().lookup(".dialog-pane");
			assertEquals(List.of(recurso("styleClaro.css")), pane.getStylesheets());
			// abrirJAR is private, so it is called by reflection on the JavaFX thread instead of
			// through a file chooser.
			Method abrirJAR = Main.class.getDeclaredMethod("abrirJAR", File.class);
			abrirJAR.setAccessible(true);
			abrirJAR.invoke(main, jar);
			TreeView<String> tree = campo("treeView");
			TreeItem<String> raiz = tree.getRoot();
			assertEquals("lib.jar", raiz.getValue());
			// Only the two file entries become children; the "com/" folder entry is not listed.
			assertEquals(List.of("com/A.class", "b.txt"), valores(raiz));

			tree.getSelectionModel().select(raiz);
			botao(pane, "Remover Item").fire();
			// Remover on the root leaves the tree as it was.
			assertEquals(raiz, tree.getRoot());

			tree.getSelectionModel().select(raiz.getChildren().get(1));
			// The arguments after the key code are shift, control, alt and meta, so this is Ctrl+C
			// sent to the dialog pane.
			Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.C, false, true, false, false));
			assertEquals("b.txt", Clipboard.getSystemClipboard().getString());
			Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.V, false, true, false, false));
			// Ctrl+V appends the copied value as a new last child, so b.txt appears twice.
			assertEquals(List.of("com/A.class", "b.txt", "b.txt"), valores(raiz));

			tree.getSelectionModel().select(raiz.getChildren().get(0));
			botao(pane, "Remover Item").fire();
			assertEquals(List.of("b.txt", "b.txt"), valores(raiz));
			((Button) pane.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		// OK closes the dialog, and the window is polled until it is hidden.
		esperar(() -> !janela.isShowing());
	}

	private void abrir() throws Exception {
		// Main is built on the test thread, but a Stage must be created on the JavaFX thread, so
		// the Stage and start run there.
		main = new Main();
		stage = naFX(() -> {
			Stage novo = new Stage();
			main.start(novo);
			return novo;
		});
	}

	/**
	 * Must run on the JavaFX thread; the callers wrap it in executar. Version 2.0, com.ex.App and
	 * lib/x.jar are the manifest values the jar test expects.
	 */
	private void preencherEIniciar(File projeto, String titulo) {
		this.<TextField>campo("projetoCaminho").setText(projeto.getPath());
		this.<TextField>campo("textFieldJarTitulo").setText(titulo);
		this.<TextField>campo("maniVersionTF").setText("2.0");
		this.<TextField>campo("mainClassTF").setText("com.ex.App");
		this.<TextField>campo("maniClassPath").setText("lib/x.jar");
		this.<Button>campo("iniciar").fire();
	}

	/** Answers the Swing chooser that "Procurar" opens, which holds the JavaFX thread until it closes. */
	private void escolherArquivos(File... arquivos) throws Exception {
		// Queued without waiting, since the open chooser holds the JavaFX thread and naFX would
		// time out.
		Platform.runLater(() -> this.<Button>campo("addArq").fire());
		JFileChooser chooser = null;
		// Polls every 100 ms, up to 100 times, for a showing JDialog whose first content component
		// is a JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window janela : java.awt.Window.getWindows()) {
				if (janela.isShowing() && janela instanceof JDialog dialogo
						&& dialogo.getContentPane().getComponent(0) instanceof JFileChooser aberto) {
					chooser = aberto;
				}
			}
		}
		assertNotNull(chooser, "o JFileChooser não abriu");
		JFileChooser escolhido = chooser;
		// The selection is made on the Swing thread, and approveSelection closes the dialog as if
		// the user had confirmed.
		SwingUtilities.invokeAndWait(() -> {
			escolhido.setSelectedFiles(arquivos);
			escolhido.approveSelection();
		});
		// The panel's content turns into a ScrollPane once the chosen files are listed.
		esperar(() -> this.<TitledPane>campo("addArqAccordion").getContent() instanceof ScrollPane);
	}

	/**
	 * Walks the context menu of the "+ OPÇÕES" button one text per level, going into a submenu
	 * after each Menu. For example, ("Language", "Deutsch") finds Language and then Deutsch among
	 * its items. An unknown text throws, and a Menu is returned as is when it comes last.
	 */
	private MenuItem item(String... caminho) {
		List<MenuItem> itens = this.<Button>campo("opcoes").getContextMenu().getItems();
		MenuItem achado = null;
		for (String texto : caminho) {
			achado = itens.stream().filter(i -> texto.equals(i.getText())).findFirst().orElseThrow();
			if (achado instanceof Menu menu) {
				itens = menu.getItems();
			}
		}
		return achado;
	}

	@SuppressWarnings("unchecked")
	private <T> T campo(String nome) {
		try {
			Field field = Main.class.getDeclaredField(nome);
			field.setAccessible(true);
			return (T) field.get(main);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private File arquivo(String nome, String conteudo) throws IOException {
		// Files.writeString does not create folders, so the tests create any parent folder first.
		return Files.writeString(dir.resolve(nome), conteudo).toFile();
	}

	private List<String> folhasDaCena() throws Exception {
		// The stylesheet list is read and copied on the JavaFX thread before it is returned.
		return naFX(() -> List.copyOf(stage.getScene().getStylesheets()));
	}

	private static String recurso(String nome) {
		return Main.class.getResource(nome).toExternalForm();
	}

	private static Properties lerConfig() throws IOException {
		Properties config = new Properties();
		// Throws if Main has not written the file yet.
		try (InputStream in = new FileInputStream(CONFIG)) {
			config.load(in);
		}
		return config;
	}

	private static List<String> valores(TreeItem<String> raiz) {
		// Only direct children are listed, not deeper levels.
		return raiz.getChildren().stream().map(TreeItem::getValue).toList();
	}

	private static Button botao(Node raiz, String texto) {
		// Looks up by the .button style class and takes the first one with the given text. A
		// missing button throws.
		return (Button) raiz.lookupAll(".button").stream().filter(b -> texto.equals(((Button) b).getText()))
				.findFirst().orElseThrow();
	}

	private static Window esperarJanela(String titulo) throws Exception {
		// One-slot array, because the lambda cannot assign a local variable. The lookup runs on
		// the JavaFX thread through esperar.
		Window[] achada = new Window[1];
		esperar(() -> (achada[0] = Window.getWindows().stream()
				.filter(w -> w instanceof Stage s && titulo.equals(s.getTitle())).findFirst().orElse(null)) != null);
		return achada[0];
	}

	/**
	 * Up to 100 checks 100 ms apart, about 10 s, each one run on the JavaFX thread. A check that
	 * throws ends the wait at once.
	 */
	private static void esperar(Callable<Boolean> condicao) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (naFX(condicao)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("a condição não se cumpriu em 10 s");
	}

	private static void executar(Runnable acao) throws Exception {
		// Executors.callable wraps the Runnable so that it returns null.
		naFX(Executors.callable(acao));
	}

	/**
	 * The task runs on the JavaFX thread while the caller waits at most 10 s. An exception or
	 * failed assertion inside the task comes back wrapped in ExecutionException, so it still fails
	 * the test. Calling this from the JavaFX thread itself would only wait until the time runs
	 * out.
	 */
	private static <T> T naFX(Callable<T> acao) throws Exception {
		FutureTask<T> tarefa = new FutureTask<>(acao);
		Platform.runLater(tarefa);
		return tarefa.get(10, TimeUnit.SECONDS);
	}
}
