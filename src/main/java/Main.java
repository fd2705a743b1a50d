/*
 * Packs user-chosen files and folders into a JAR inside a project directory, with a manifest built
 * from three text fields, and offers a separate dialog that lists a JAR's file entries in a tree.
 * start builds the whole form and wires every control; the INICIAR handler validates the fields,
 * opens the output streams, writes META-INF/MANIFEST.MF first and then walks each chosen item
 * through addFileToJar, whose byte counters feed AtualizarProgress. Progress reaches the status
 * label through Timelines that fire one second later. Theme and language choices are saved to
 * jpack.properties and read back before the Scene is built, so the language methods may only run
 * once the controls they relabel exist. The edit dialog's handlers change only the tree shown, not
 * any file on disk.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class Main extends Application {
	/**
	 * Replaced by a new tree each time the edit dialog opens; abrirJAR and the add, remove, copy
	 * and paste methods all act on whichever tree was made last.
	 */
	private TreeView<String> treeView;
	/**
	 * Text of the last tree item copied with Ctrl+C; null until the first copy, so a paste before
	 * that adds nothing. It outlives the dialog, so it can be pasted into a later one.
	 */
	private String copiedItem = null;
	private Button addArq, addDir;
	private TitledPane addArqAccordion, addDirAccordion, addManifest;
	/**
	 * Read by the INICIAR handler to build the output path and the manifest; the last three are
	 * created by ManifestFile, which start calls before any handler can fire.
	 */
	private TextField projetoCaminho, maniVersionTF, mainClassTF, maniClassPath;
	private VBox vbox, vbox2;
	/**
	 * hbox is the row holding the file pane's Procurar button; it is reused as the first child of
	 * the file list and put back as the pane content on reset.
	 */
	private HBox hbox, hbox2;
	private ScrollPane scrollPane;
	private File DirSelecionado, file;
	/**
	 * Null until the Swing chooser is approved; INICIAR refuses to build while it is null, and
	 * reset sets it back to null.
	 */
	private File[] selectedFiles;
	private List<File> filesDoFileChooser;
	private DirectoryChooser directoryChooser;
	private JFileChooser fileChooser;
	private Button iniciar, opcoes, browseButton;
	private MenuItem jarEdit;
	private Label labelJarTitulo, labelProjeto, labelAddFiles, labelDirectoryPath;
	/**
	 * Package access, so ProgressOutputStream can set its text; the same holds for
	 * progressPercentage below.
	 */
	Label statusLabel;
	private TextField textFieldJarTitulo;
	private ProgressIndicator progressIndicator;
	private File outputFile;
	/**
	 * Byte counters for the progress figure: tamanhoTotal grows by a file's length when
	 * addFileToJar reaches it, tamanhoProcessado by each chunk copied. Nothing in the class sets
	 * them back to zero.
	 */
	private long tamanhoTotal = 0, tamanhoProcessado = 0;
	int progressPercentage;
	/**
	 * Holds only the most recently created Timeline; reset stops that one.
	 */
	private Timeline timeline;
	/**
	 * A relative name, so the file is read and written in the process's working directory.
	 */
	private static final String CONFIG_FILE = "jpack.properties";
	/**
	 * Resolved with getClass().getResource, so it must name a stylesheet resource next to Main;
	 * loadSaveConfig may replace it before the Scene is built.
	 */
	private String currentTheme = "styleClaro.css";
	/**
	 * One of the keys matched in aplicarSaveConfig; each language method sets it before saving.
	 */
	private String currentLanguage = "portugues";
	
	/**
	 * Lays the form out on a GridPane: row 0 the project directory, row 1 the JAR name, row 2 an
	 * accordion with the manifest fields and file list, row 5 a plain Pane with the progress
	 * indicator, status label and two buttons. loadSaveConfig runs after every labelled control
	 * exists, because it calls a language method that sets their texts, and before the Scene,
	 * which takes the saved theme.
	 */
	@Override
	public void start(Stage stage) {
//		============================Definindo Panel===================================

		GridPane panel = new GridPane();
		panel.setHgap(10);
		panel.setVgap(10);
		panel.setPadding(new Insets(10));

//		===========================Projeto Diretório===================================

		labelProjeto = new Label("Projeto");
		projetoCaminho = new TextField();
		projetoCaminho.setPrefWidth(240);
		browseButton = new Button("Procurar");
		// A cancelled dialog returns null and leaves the path text as it was; the chosen directory
		// is also kept in the file field.
		browseButton.setOnAction(e -> {
			directoryChooser = new DirectoryChooser();
			file = directoryChooser.showDialog(stage);
			if (file != null) {
				projetoCaminho.setText(file.getAbsolutePath());
			}
		});

//		============================Jar Titulo========================================

		labelJarTitulo = new Label("JAR Titulo");
		textFieldJarTitulo = new TextField();

//		=============================Adicionar Manifest Top==========================

		Accordion accordion = new Accordion();
		// ManifestFile creates maniVersionTF, mainClassTF and maniClassPath here, which the reset
		// and INICIAR handlers later read.
		addManifest = new TitledPane("MANIFEST", ManifestFile());
		// addButtonAccordion sets hbox and addArq as a side effect, which reset and the language
		// methods use.
		addArqAccordion = new TitledPane("Adicionar Arquivos/Pasta", addButtonAccordion());

		addArqAccordion.setPrefSize(300, 200);
		accordion.getPanes().addAll(addManifest, addArqAccordion);
		accordion.setExpandedPane(addManifest);

//		=============================Adicionar Projeto==========================

		panel.add(labelProjeto, 0, 0);
		panel.add(projetoCaminho, 1, 0);
		panel.add(browseButton, 2, 0);

//		============================Adicionando Jar Titulo norma=================

		panel.add(labelJarTitulo, 0, 1);
		panel.add(textFieldJarTitulo, 1, 1);
//		=============================Item Manifest=============================

		panel.add(accordion, 0, 2, 3, 1);

//		=============================Indicador de Progresso=============================
		progressIndicator = new ProgressIndicator();
		progressIndicator.getStyleClass().add("progress-indicator"); // Adiciona a classe CSS

		// Placed by layout coordinates because pane1 is a plain Pane; it stays hidden until a
		// build starts.
		progressIndicator.setLayoutY(0);
		progressIndicator.setLayoutX(200);

		progressIndicator.setVisible(false);
		progressIndicator.setPrefSize(25, 25);

		// Children sit at fixed x positions: status label at 0, progress indicator at 200, INICIAR
		// at 242, OPÇÕES at 308.
		Pane pane1 = new Pane();
		statusLabel = new Label();
		statusLabel.setLayoutX(0);
		statusLabel.setLayoutY(0);
		statusLabel.setMinWidth(100);
		iniciar = new Button("INICIAR");
		iniciar.setLayoutX(242);
		iniciar.setLayoutY(0);
		opcoes = new Button("+ OPÇÕES");
		opcoes.setLayoutX(308);
		opcoes.setLayoutY(0);

		ContextMenu contextMenu = new ContextMenu();
		MenuItem reset = new MenuItem("Reset");
		jarEdit = new MenuItem("Editar JAR");
		// Every click opens a new dialog with a fresh tree, so an earlier dialog's contents are
		// not kept.
		jarEdit.setOnAction(e -> abrirDialogEditarJAR());

		Menu themeMenu = new Menu("Tema");
		MenuItem padrao = new MenuItem("Padrao");
		MenuItem claroVerde = new MenuItem("Claro Verde");
		MenuItem claroRosa = new MenuItem("Claro Rosa");
		MenuItem claroRoxo = new MenuItem("Claro Roxo");
		MenuItem claroLaranja = new MenuItem("Claro Laranja");
		MenuItem escuro = new MenuItem("Escuro");
		MenuItem escuroVerde = new MenuItem("Escuro Verde");
		MenuItem escuroVerde2 = new MenuItem("Escuro Verde 2");
		MenuItem escuroRosa = new MenuItem("Escuro Rosa");
		MenuItem escuroRoxo = new MenuItem("Escuro Roxo");
		MenuItem escuroLaranja = new MenuItem("Escuro Laranja");
		MenuItem gray = new MenuItem("Gray");
		MenuItem grayBlue = new MenuItem("Gray Blue");
		MenuItem black = new MenuItem("Black");

		themeMenu.getItems().addAll(padrao, claroVerde, claroRosa, claroRoxo, claroLaranja, escuro, escuroVerde,
				escuroVerde2, escuroRosa, escuroRoxo, escuroLaranja, gray, grayBlue, black);

		Menu language = new Menu("Language");
		MenuItem portuguese = new MenuItem("Portugues");
		MenuItem english = new MenuItem("English");
		MenuItem french = new MenuItem("Francais");
		MenuItem spanish = new MenuItem("Espanol");
		MenuItem italian = new MenuItem("Italiano");
		MenuItem german = new MenuItem("Deutsch");
		MenuItem korean = new MenuItem("한국인");
		MenuItem japanese = new MenuItem("日本語");
		MenuItem chinese = new MenuItem("中国人");
		language.getItems().addAll(portuguese, english, french, spanish, italian, german, korean, japanese, chinese);

		// Each language handler relabels the same eight controls and saves the choice together
		// with the current theme.
		portuguese.setOnAction(e -> Portugues());
		english.setOnAction(e -> Ingles());
		french.setOnAction(e -> Frances());
		spanish.setOnAction(e -> Espanhol());
		italian.setOnAction(e -> Italiano());
		german.setOnAction(e -> Alemao());
		korean.setOnAction(e -> Coreano());
		japanese.setOnAction(e -> Japones());
		chinese.setOnAction(e -> Chines());

		MenuItem about = new MenuItem("About");

		contextMenu.getItems().addAll(jarEdit, reset, language, themeMenu, about);

		opcoes.setContextMenu(contextMenu);
		// A left click opens the menu under the button, shifted 50 pixels right; setContextMenu
		// above also opens it on a right click.
		opcoes.setOnAction(event -> {
			contextMenu.show(opcoes, Side.BOTTOM, 50, 0);
		});

		reset.setOnAction(e -> {
			progressIndicator.setProgress(0); // Define o progresso como 0
			progressIndicator.setVisible(false); // Torna o indicador invisível
			projetoCaminho.clear();
			textFieldJarTitulo.clear();
			// The version returns to the "1.0" the field starts with rather than to an empty text.
			maniVersionTF.setText("1.0");
			mainClassTF.clear();
			maniClassPath.clear();
			// The chosen files go too, and the pane shows only its Procurar button again.
			selectedFiles = null;
			// Setting hbox as content moves it out of the file list VBox, since a JavaFX node can
			// have only one parent.
			addArqAccordion.setContent(hbox);
			statusLabel.setText("");
			// Null until a build has made progress or failed; stopping it cancels that one pending
			// status update.
			if (timeline != null) {
				timeline.stop();
			}
		});

		about.setOnAction(e -> {
			Stage stageJPackx = new Stage();
			stageJPackx.setTitle("About");
			// Modal to the whole application, and showAndWait below blocks this handler until the
			// window closes.
			stageJPackx.initModality(Modality.APPLICATION_MODAL);
			stageJPackx.getIcons().add(new Image(getClass().getResourceAsStream("icone.png")));
			stageJPackx.setWidth(400);
			stageJPackx.setHeight(300);
			stageJPackx.setResizable(false);
			GridPane gridPanel = new GridPane();
			gridPanel.setHgap(10);
			gridPanel.setVgap(10);
			// Carregue a imagem do ícone
			Image iconImage = new Image(getClass().getResourceAsStream("icone.png"));
			ImageView icon = new ImageView(iconImage);
			icon.setFitWidth(40);
			icon.setFitHeight(40);
			gridPanel.add(icon, 0, 0, 1, 2); // Ícone ocupa a coluna 0 e linhas 0 e 1

			Label labelNome = new Label("JPackx");
			Label labelVersao = new Label("Version: 1.0 x64");
			gridPanel.add(labelNome, 1, 0);
			gridPanel.add(labelVersao, 1, 1);

			TextArea textArea = new TextArea();
			textArea.setEditable(false);
			textArea.setWrapText(true);
			textArea.setText("Copyright © 2024, by Sample Author" + "\n"
					+ "\nE-Mail..........: author@mail.example" + "\n"
					+ "\nInstagram...: https://www.instagram.com/sample_user" + "\n"
					+ "\nWebsite........: https://site.example" + "\n" + "\nAll Rights Reserved.");
			textArea.setPrefHeight(350);
			textArea.setPrefWidth(400);

			gridPanel.add(textArea, 0, 2, 2, 1);

			Scene aboutScene = new Scene(gridPanel);
			stageJPackx.setScene(aboutScene);
			stageJPackx.showAndWait();
		});

		// configurando o botão iniciar, se der algum erro ou tiver algum caminho
		// invalido ficará com qualquer border vermelho
		iniciar.setOnAction(e -> {
			// The checks run in order and later ones can overwrite the style set by earlier ones,
			// so each field ends up with the last matching style.
			if (projetoCaminho.getText().equals("")) {
				projetoCaminho.setStyle("-fx-border-color: red;");
			}
			if (!projetoCaminho.getText().equals("")) {
				projetoCaminho.setStyle("");
			}
			// Net effect for the JAR name: "app" is cleared at the second check and turned red at
			// the third; "app.jar" is cleared and stays so; exactly ".jar" keeps whatever style
			// the previous click left. contains, not endsWith, is tested, so "x.jar.bak" passes.
			if (textFieldJarTitulo.getText().equals("")) {
				textFieldJarTitulo.setStyle("-fx-border-color: red;");
			}
			if (!textFieldJarTitulo.getText().equals(".jar")) {
				textFieldJarTitulo.setStyle("");
			}
			if (!textFieldJarTitulo.getText().contains(".jar")) {
				textFieldJarTitulo.setStyle("-fx-border-color: red;");
			}
			if (mainClassTF.getText().equals("")) {
				mainClassTF.setStyle("-fx-border-color: red;");
			}
			if (!mainClassTF.getText().equals("")) {
				mainClassTF.setStyle("");
			}
			// The file pane turns red while no files have been chosen.
			addArqAccordion.setStyle(selectedFiles == null ? "-fx-border-color: red;" : "");
			// Nothing is built while a field is marked red or no file is chosen.
			if (projetoCaminho.getText().equals("") || !textFieldJarTitulo.getText().contains(".jar")
					|| mainClassTF.getText().equals("") || selectedFiles == null) {
				return;
			}
			// Catches only what escapes the inner handler, and just prints its trace.
			try {
				progressIndicator.setVisible(true);
				String projectPath = projetoCaminho.getText();
				String jarTitle = textFieldJarTitulo.getText();
				// The JAR is created inside the project directory with the title as its file name;
				// FileOutputStream replaces an existing file of that name.
				outputFile = new File(projectPath, jarTitle);
				// outputFile is set before the streams open, so this flag tells a failure to open
				// apart from a failure while writing.
				boolean jarAberto = false;
				try (FileOutputStream fos = new FileOutputStream(outputFile);
						JarOutputStream jos = new JarOutputStream(fos)) {
					jarAberto = true;
					// Each header ends with a newline and a blank line ends the main section;
					// Class-Path is written even when empty. For version 1.0 and main class
					// app.Main the text is "Manifest-Version: 1.0\nMain-Class:
					// app.Main\nClass-Path: \n\n". getBytes uses the platform's default charset.
					String manifestContent = "Manifest-Version: " + maniVersionTF.getText() + "\n" + "Main-Class: "
							+ mainClassTF.getText() + "\n" + "Class-Path: " + maniClassPath.getText() + "\n" + "\n";

					// JarOutputStream built from a plain OutputStream writes no manifest of its
					// own, so this entry is the only one and comes first.
					jos.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
					jos.write(manifestContent.getBytes());
					jos.closeEntry();

					// Each chosen item lands at the JAR root under its own name, folders
					// recursively; two items with the same name make the stream throw a
					// ZipException, an IOException handled below.
					for (File file : selectedFiles) {
						addFileToJar(file, jos, "");
					}

				} catch (IOException | RuntimeException ex) {
					// try-with-resources has already closed both streams when this block runs, so
					// the partial JAR can be deleted.
					ex.printStackTrace();
					// A failed build deletes the JAR it began, never a file it could not open. The
					// error replaces the status after the pending updates, which fire one second late.
					if (jarAberto) {
						outputFile.delete();
					}
					progressIndicator.setVisible(false);
					timeline = new Timeline(new KeyFrame(Duration.seconds(1), event -> {
						statusLabel.setText("Erro: " + ex.getMessage());
					}));
					timeline.play();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});

		// Children are drawn in this order, so later ones paint over earlier ones where they
		// overlap.
		pane1.getChildren().addAll(progressIndicator, statusLabel, iniciar, opcoes);
		panel.add(pane1, 0, 5, 3, 1);

//		============================Criando ddo panel e configurando================

		loadSaveConfig();
		Scene scene = new Scene(panel, 403, 400);
		// A theme name that matches no resource makes getResource return null, and this line then
		// throws.
		scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
		stage.setScene(scene);
		stage.setTitle("JPackx");
		stage.setResizable(false);
		// Image(String) treats a name without a URL scheme as a classpath path.
		Image icone = new Image("icone.png");
		stage.getIcons().add(icone);

//		============================Trocar Cores======================================	

		padrao.setOnAction(event -> {
			currentTheme = "styleClaro.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuro.setOnAction(event -> {
			currentTheme = "styleDARK.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuroVerde.setOnAction(event -> {
			currentTheme = "styleDarkGreen.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuroVerde2.setOnAction(event -> {
			currentTheme = "styleDarkGreen2.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuroRoxo.setOnAction(event -> {
			currentTheme = "styleDarkRoxo.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		claroRoxo.setOnAction(event -> {
			currentTheme = "styleClaroRoxo.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		claroRosa.setOnAction(event -> {
			currentTheme = "styleClaroRosa.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		claroVerde.setOnAction(event -> {
			currentTheme = "styleClaroVerde.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		claroLaranja.setOnAction(event -> {
			currentTheme = "styleClaroLaranja.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuroRosa.setOnAction(event -> {
			currentTheme = "styleDarkRosa.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});
		escuroLaranja.setOnAction(event -> {
			currentTheme = "styleDARKLaranja.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});

		gray.setOnAction(event -> {
			currentTheme = "styleGray.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});

		grayBlue.setOnAction(event -> {
			currentTheme = "styleGrayAzul.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});

		black.setOnAction(event -> {
			currentTheme = "styleBlack.css";
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());
			saveConfig(currentTheme, currentLanguage);
		});

		stage.show();
	}

	private void abrirDialogEditarJAR() {
		treeView = new TreeView<>();
		// Placeholder root until abrirJAR replaces it; the add and paste methods also attach their
		// items to it.
		TreeItem<String> root = new TreeItem<>("📂");
		treeView.setRoot(root);

		Dialog<Void> dialog = new Dialog<>();
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.setTitle("Editar JAR");
		dialog.setWidth(400);
		dialog.setHeight(350);

		// Estilização do Dialog
		dialog.getDialogPane().getStylesheets().add(getClass().getResource(currentTheme).toExternalForm());

		// Botão para abrir JAR
		Button btnOpenJAR = new Button("Abrir");
		btnOpenJAR.setOnAction(e -> {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Abrir");
			fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Arquivos JAR", "*.jar"));
			// Opened without an owner window.
			File jarFile = fileChooser.showOpenDialog(null);
			if (jarFile != null) {
				abrirJAR(jarFile);
			}
		});

		// Botão para adicionar arquivos
		Button btnAddFiles = new Button("Adicionar Arquivos");
		btnAddFiles.setOnAction(e -> adicionarArquivos());

		// Botão para adicionar pasta (apenas arquivos dentro da pasta)
		Button btnAddFolder = new Button("Adicionar Pasta");
		btnAddFolder.setOnAction(e -> adicionarPasta());

		// Botão para remover item selecionado
		Button btnRemoveItem = new Button("Remover Item");
		btnRemoveItem.setOnAction(e -> removerItem());

		// Layout dos botões
		HBox buttonLayout = new HBox(5); // Espaçamento entre os botões
		buttonLayout.getChildren().addAll(btnOpenJAR, btnAddFiles, btnAddFolder, btnRemoveItem);

		// Layout principal
		VBox vbox = new VBox(10);
		vbox.getChildren().addAll(buttonLayout, treeView);
		dialog.getDialogPane().setContent(vbox);

		// Adiciona o botão padrão (OK)
		dialog.getDialogPane().getButtonTypes().add(ButtonType.OK);

		// Atalhos de teclado para copiar e colar
		dialog.getDialogPane().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.isControlDown() && event.getCode() == KeyCode.C) {
				copiarItem();
			} else if (event.isControlDown() && event.getCode() == KeyCode.V) {
				colarItem();
			}
		});

		// Blocks until OK or the close button; the dialog returns no result.
		dialog.showAndWait();
	}

// Método recursivo para adicionar o arquivo ou diretório ao JAR
	public void addFileToJar(File file, JarOutputStream jos, String parentDir) throws IOException {
		if (file.isDirectory()) {
			// The trailing slash is what marks a ZIP entry as a directory.
			String entryName = parentDir + file.getName() + "/";
			jos.putNextEntry(new JarEntry(entryName));
			jos.closeEntry();

			for (File subFile : file.listFiles()) {
				addFileToJar(subFile, jos, entryName);
			}
		} else {
			jos.putNextEntry(new JarEntry(parentDir + file.getName()));
			// The total grows only when a file is reached, so the percentage is measured against
			// the files seen so far, not the whole selection.
			tamanhoTotal += file.length();
			try (FileInputStream fis = new FileInputStream(file)) {
				// Copies in 1024-byte chunks and updates progress after each one, so a 10 KB file
				// triggers about ten updates and ten Timelines.
				byte[] buffer = new byte[1024];
				int bytesRead;
				// read returns -1 at end of file, which ends the loop.
				while ((bytesRead = fis.read(buffer)) > 0) {
					jos.write(buffer, 0, bytesRead);
					tamanhoProcessado += bytesRead;
					AtualizarProgress();
				}
			}

			jos.closeEntry();
		}
	}

	/**
	 * Runs on the JavaFX thread inside the INICIAR handler, so none of the Timelines it starts can
	 * fire before that handler returns.
	 */
	private void AtualizarProgress() {
		progressIndicator.setVisible(true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		PrintStream saida = System.out;
		// System.out is redirected into baos only for the print below, then restored, so the
		// formatted text ends up in a string instead of on the console.
		System.setOut(ps);
		// Integer division floors the result. With files of 1000 and 3000 bytes, the first read of
		// the first gives 1000 of 1000, so 100; the first read of the second gives 2024 of 4000,
		// 202400 / 4000 = 50.
		progressPercentage = (int) ((tamanhoProcessado * 100) / tamanhoTotal);
		// The leading "\r" is carried into the status label text as well.
		System.out.print("\rStatus: " + progressPercentage + "%");
		System.setOut(saida);
		String output = baos.toString();
		// Each call replaces the stored Timeline; the label and indicator update one second after
		// the call.
		timeline = new Timeline(new KeyFrame(Duration.seconds(1), event -> {
			statusLabel.setText(output);
			progressIndicator.setProgress(progressPercentage / 100.0);
		}));
		timeline.play();
	}

//	=========================Pane para Adicionar Arquivos================================
	private HBox addButtonAccordion() {
		// Stored in hbox so reset and FileChooserAddFiles can reuse this same row.
		hbox = new HBox(10);
		hbox.setPadding(new Insets(10));
		hbox.getStyleClass().add("custom-hbox"); // Adiciona a classe CSS

		addArq = new Button("Procurar");
		addArq.setOnAction(e -> FileChooserAddFiles(addArq));
		hbox.getChildren().addAll(addArq);

		return hbox;
	}

//	================================Pane do Manifest=================================	
	private Pane ManifestFile() {
		// Plain Pane with fixed coordinates: labels at x 2, fields at x 110, rows about 35 pixels
		// apart.
		Pane pane = new Pane();
		pane.setPadding(new Insets(10));
		pane.getStyleClass().add("custom-pane"); // Adiciona a classe CSS

		Label maniVersionL = new Label("Manifest-Version");
		maniVersionL.setLayoutX(2);
		maniVersionL.setLayoutY(13);
		maniVersionTF = new TextField("1.0");
		maniVersionTF.setLayoutX(110);
		maniVersionTF.setLayoutY(10);
		maniVersionTF.setPrefWidth(250);

		Label mainClassL = new Label("Main-Class");
		mainClassL.setLayoutX(2);
		mainClassL.setLayoutY(47);
		mainClassTF = new TextField();
		mainClassTF.setLayoutX(110);
		mainClassTF.setLayoutY(45);
		mainClassTF.setPrefWidth(250);

		Label classPathL = new Label("Class-Path");
		classPathL.setLayoutX(2);
		classPathL.setLayoutY(83);
		maniClassPath = new TextField();
		maniClassPath.setLayoutX(110);
		maniClassPath.setLayoutY(79);
		maniClassPath.setPrefWidth(250);

		pane.getChildren().addAll(maniVersionL, maniVersionTF, mainClassL, mainClassTF, classPathL, maniClassPath);
		return pane;
	}

//	================================Função do Botão add Arquivos===============================================	
	private void FileChooserAddFiles(Button button) {
		ImageIcon icon = new ImageIcon("icone.png");
		JDialog janela = new JDialog();
		janela.setModal(true);
		janela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		janela.setLocationRelativeTo(null);
		janela.setIconImage(icon.getImage());
		// Files and folders can be picked together and several at once; the chooser starts in the
		// home directory given by FileSystemView.
		fileChooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setMultiSelectionEnabled(true);

		// Blocks until the chooser closes; the hidden JDialog serves as its modal parent.
		int result = fileChooser.showOpenDialog(janela);
		// Disposed once the chooser closes, or the AWT threads keep the program running after its window closes.
		janela.dispose();
		// On cancel the previous selection and list are kept.
		if (result == JFileChooser.APPROVE_OPTION) {
			// Replaces any earlier selection rather than adding to it.
			selectedFiles = fileChooser.getSelectedFiles();

			VBox vbox = new VBox(2);
			vbox.getStyleClass().add("custom-vbox");
			// Moving hbox here keeps the Procurar button at the top of the list.
			vbox.getChildren().addAll(hbox);
			for (File file : selectedFiles) {
				// Only names are listed; the contents of a chosen folder are not shown.
				labelAddFiles = new Label(file.getName());
				vbox.getChildren().addAll(labelAddFiles);
			}
			ScrollPane scrollPane = new ScrollPane();
			scrollPane.setFitToWidth(true);
			scrollPane.setContent(vbox);

			addArqAccordion.setContent(scrollPane);
		}
	}

//	================================Definindo Idioma de Todo o Programa para Portugués==========================0#	

	private void Portugues() {
		// Sets the same eight texts as each other language method, then stores the key
		// aplicarSaveConfig matches and saves both settings.
		labelProjeto.setText("Projeto");
		labelJarTitulo.setText("JAR Titulo");
		addArqAccordion.setText("Adicionar Arquivos/Pasta");
		iniciar.setText("INICIAR");
		opcoes.setText("+ OPÇÕES");
		jarEdit.setText("Editar JAR");
		browseButton.setText("Procurar");
		addArq.setText("Procurar");
		currentLanguage = "portugues";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Ingles() {
		// "ingles" below must match its case in aplicarSaveConfig, as must the key in each of the
		// language methods that follow.
		labelProjeto.setText("Project");
		labelJarTitulo.setText("JAR Title");
		addArqAccordion.setText("Add Files/Folder");
		iniciar.setText("START");
		opcoes.setText("+ OPTIONS");
		jarEdit.setText("Edit JAR");
		browseButton.setText("Search");
		addArq.setText("Search");
		currentLanguage = "ingles";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Frances() {
		labelProjeto.setText("Projet");
		labelJarTitulo.setText("Titre JAR");
		addArqAccordion.setText("Ajouter des fichiers/dossier");
		iniciar.setText("DÉMARRER");
		opcoes.setText("+ OPTIONS");
		jarEdit.setText("Modifier JAR");
		browseButton.setText("Parcourir");
		addArq.setText("Parcourir");
		currentLanguage = "frances";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Espanhol() {
		labelProjeto.setText("Proyecto");
		labelJarTitulo.setText("Título JAR");
		addArqAccordion.setText("Agregar Archivos/Carpeta");
		iniciar.setText("INICIAR");
		opcoes.setText("+ OPCIONES");
		jarEdit.setText("Editar JAR");
		browseButton.setText("Buscar");
		addArq.setText("Buscar");
		currentLanguage = "espanhol";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Italiano() {
		labelProjeto.setText("Progetto");
		labelJarTitulo.setText("Titolo JAR");
		addArqAccordion.setText("Aggiungi File/Cartella");
		iniciar.setText("AVVIARE");
		opcoes.setText("+ OPZIONI");
		jarEdit.setText("Modifica JAR");
		browseButton.setText("Cerca");
		addArq.setText("Cerca");
		currentLanguage = "italiano";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Alemao() {
		labelProjeto.setText("Projekt");
		labelJarTitulo.setText("JAR Titel");
		addArqAccordion.setText("Dateien/Ordner hinzufügen");
		iniciar.setText("STARTEN");
		opcoes.setText("+ OPTIONEN");
		jarEdit.setText("JAR bearbeiten");
		browseButton.setText("Durchsuchen");
		addArq.setText("Durchsuchen");
		currentLanguage = "alemao";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Coreano() {
		labelProjeto.setText("프로젝트");
		labelJarTitulo.setText("JAR 제목");
		addArqAccordion.setText("파일/폴더 추가");
		iniciar.setText("시작");
		opcoes.setText("+ 옵션");
		jarEdit.setText("JAR 편집");
		browseButton.setText("찾기");
		addArq.setText("찾기");
		currentLanguage = "coreano";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Japones() {
		labelProjeto.setText("プロジェクト");
		labelJarTitulo.setText("JAR タイトル");
		addArqAccordion.setText("ファイル/フォルダーを追加");
		iniciar.setText("開始");
		opcoes.setText("+ オプション");
		jarEdit.setText("JARを編集");
		browseButton.setText("検索");
		addArq.setText("検索");
		currentLanguage = "japones";
		saveConfig(currentTheme, currentLanguage);
	}

	private void Chines() {
		labelProjeto.setText("项目");
		labelJarTitulo.setText("JAR 标题");
		addArqAccordion.setText("添加文件/文件夹");
		iniciar.setText("开始");
		opcoes.setText("+ 选项");
		jarEdit.setText("编辑 JAR");
		browseButton.setText("浏览");
		addArq.setText("浏览");
		currentLanguage = "chines";
		saveConfig(currentTheme, currentLanguage);
	}

	private void loadSaveConfig() {
		// A missing or unreadable file is ignored, so the defaults stay and no language method
		// runs; the texts set in start already match Portuguese.
		Properties prop = new Properties();
		try (InputStream input = new FileInputStream(CONFIG_FILE)) {
			prop.load(input);
			// Defaults apply when a key is absent from the file.
			currentTheme = prop.getProperty("theme", "styleClaro.css");
			currentLanguage = prop.getProperty("language", "portugues");
			aplicarSaveConfig();
		} catch (IOException ex) {
		}
	}

	private void saveConfig(String theme, String language) {
		// Both keys are written each time, replacing the whole file.
		Properties prop = new Properties();
		prop.setProperty("theme", theme);
		prop.setProperty("language", language);

		try (OutputStream output = new FileOutputStream(CONFIG_FILE)) {
			prop.store(output, null);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void aplicarSaveConfig() {
		// getProperty was given a default, so currentLanguage cannot be null here. An unknown key
		// falls back to Portuguese, and since every language method saves, loading rewrites the
		// file.
		switch (currentLanguage) {
		case "portugues":
			Portugues();
			break;
		case "ingles":
			Ingles();
			break;
		case "frances":
			Frances();
			break;
		case "espanhol":
			Espanhol();
			break;
		case "italiano":
			Italiano();
			break;
		case "alemao":
			Alemao();
			break;
		case "coreano":
			Coreano();
			break;
		case "japones":
			Japones();
			break;
		case "chines":
			Chines();
			break;
		default:
			Portugues();
			break;
		}
	}

//	============================Funções dos Itens para Editar Jar=====================================
	private void abrirJAR(File jarFile) {
		// The tree changes only once the JAR has opened; on failure the message goes to standard
		// error and the tree stays as it was.
		try (JarFile jar = new JarFile(jarFile)) {
			TreeItem<String> root = new TreeItem<>(jarFile.getName());
			treeView.setRoot(root);
			// Directory entries are skipped and file entries appear flat under the root with their
			// full path, so "res/img/a.png" is one item. Items added earlier are dropped with the
			// old root.
			jar.stream().forEach(entry -> {
				if (!entry.isDirectory()) {
					TreeItem<String> item = new TreeItem<>(entry.getName());
					root.getChildren().add(item);
				}
			});
		} catch (IOException e) {
			System.err.println("Erro ao abrir JAR: " + e.getMessage());
		}
	}

	private void adicionarArquivos() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Adicionar Arquivo(s)");
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Todos os Arquivos", "*.*"));
		// Null when the dialog is cancelled; only names are added, under the root, with duplicates
		// allowed.
		List<File> selectedFiles = fileChooser.showOpenMultipleDialog(null);

		if (selectedFiles != null) {
			for (File selectedFile : selectedFiles) {
				TreeItem<String> fileItem = new TreeItem<>(selectedFile.getName());
				treeView.getRoot().getChildren().add(fileItem);
			}
		}
	}

	private void adicionarPasta() {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle("Selecionar Pasta");
		File selectedDirectory = directoryChooser.showDialog(null);

		if (selectedDirectory != null) {
			// Only regular files directly inside the folder are added; subfolders and their
			// contents are skipped.
			File[] filesInDir = selectedDirectory.listFiles();
			if (filesInDir != null) {
				for (File file : filesInDir) {
					if (file.isFile()) {
						TreeItem<String> fileItem = new TreeItem<>(file.getName());
						treeView.getRoot().getChildren().add(fileItem);
					}
				}
			}
		}
	}

	private void removerItem() {
		TreeItem<String> selectedItem = treeView.getSelectionModel().getSelectedItem();
		// The root has no parent, so it cannot be removed.
		if (selectedItem != null && selectedItem.getParent() != null) {
			selectedItem.getParent().getChildren().remove(selectedItem);
		}
	}

	private void copiarItem() {
		TreeItem<String> selectedItem = treeView.getSelectionModel().getSelectedItem();
		if (selectedItem != null) {
			// The root's text can be copied too.
			copiedItem = selectedItem.getValue();
			// Adiciona o item ao clipboard do sistema
			final Clipboard clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent content = new ClipboardContent();
			content.putString(copiedItem);
			clipboard.setContent(content);
		}
	}

	private void colarItem() {
		// Pastes from copiedItem, not from the system clipboard, so text copied in another program
		// is not pasted here.
		if (copiedItem != null) {
			TreeItem<String> newItem = new TreeItem<>(copiedItem);
			treeView.getRoot().getChildren().add(newItem);
		}
	}

	public static void main(String[] args) {
		// Sets the Swing look and feel used by the JFileChooser; a failure is only printed and the
		// app still launches.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		launch(args);
	}
}
