package crud;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Clase que proporciona operaciones CRUD genéricas para cualquier base de datos
 * utilizando JDBC. Compatible con todas las operaciones: INSERT, UPDATE,
 * DELETE, SELECT
 */
public class Crud {

    // Atributos de conexión a la base de datos
    private Connection conexionBD;  // Objeto de conexión JDBC
    private String urlBaseDatos;  // URL de conexión a la base de datos
    private String nombreUsuario;   // Usuario de acceso a la base de datos
    private String claveAcceso;   // Contraseña de acceso a la base de datos

    // Control de estado y depuración
    private boolean estaConectado = false;  // Indica si la conexión está activa
    private boolean mostrarInfoDebug = false; // Activa/desactiva mensajes de depuración

    /**
     * Constructor principal con parámetros de conexión
     *
     * @param urlBaseDatos URL de conexión JDBC (ej:
     * "jdbc:mysql://localhost:3306/nombredb")
     * @param nombreUsuario Usuario de la base de datos
     * @param claveAcceso Contraseña del usuario
     */
    public Crud(String urlBaseDatos, String nombreUsuario, String claveAcceso) {
        this.urlBaseDatos = urlBaseDatos;
        this.nombreUsuario = nombreUsuario;
        this.claveAcceso = claveAcceso;
    }

    // Constructor vacío - no implementado
    private Crud() {
    }

    /**
     * método estático para establecer conexión
     *
     * @param urlConexion URL de conexión
     * @param usuario Usuario
     * @param clave Contraseña
     * @return Instancia de Crud conectada o null en caso de error
     */
    public static Crud establecerConexion(String urlConexion, String usuario, String clave) {
        Crud manejadorBD = new Crud(urlConexion, usuario, clave);
        if (!manejadorBD.connect()) {
            System.err.println("Fallo al establecer conexión con la base de datos");
            return null;
        }
        return manejadorBD;
    }

    /**
     * Método estático para establecer conexión desde archivo de configuración
     *
     * @param archivoConfiguracion Ruta al archivo de propiedades con los datos
     * de conexión
     * @return Instancia de Crud conectada o null en caso de error
     */
    public static Crud establecerConexionDesdeConfig(String archivoConfiguracion) {
        try (FileInputStream archivo = new FileInputStream(archivoConfiguracion)) {
            Properties configuracion = new Properties();
            configuracion.load(archivo);

            String urlBD = configuracion.getProperty("db.url");
            String nombreUsuario = configuracion.getProperty("db.username");
            String contrasena = configuracion.getProperty("db.password");

            Crud manejadorBD = new Crud(urlBD, nombreUsuario, contrasena);
            if (!manejadorBD.connect()) {
                System.err.println("Fallo al establecer conexión con la base de datos");
                return null;
            }
            return manejadorBD;
        } catch (IOException ex) {
            System.err.println("Error al procesar archivo de configuración: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Activa o desactiva el modo de depuración que muestra las consultas SQL
     * ejecutadas
     *
     * @param habilitado true para activar, false para desactivar
     */
    public void setDebugMode(boolean habilitado) {
        this.mostrarInfoDebug = habilitado;
    }

    /**
     * Obtiene el objeto de conexión JDBC para usos avanzados
     *
     * @return Objeto Connection de JDBC
     */
    public Connection getConexion() {
        return this.conexionBD;
    }

    /**
     * Establece la conexión con la base de datos
     *
     * @return true si la conexión fue exitosa, false en caso contrario
     */
    public boolean connect() {
        try {
            this.conexionBD = DriverManager.getConnection(urlBaseDatos, nombreUsuario, claveAcceso);
            this.estaConectado = true;
            mostrarDebug("Conexión establecida exitosamente");
            return true;
        } catch (SQLException ex) {
            System.err.println("Fallo al conectar con la base de datos: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Cierra la conexión con la base de datos
     */
    public void disconnect() {
        try {
            if (this.conexionBD != null && !this.conexionBD.isClosed()) {
                this.conexionBD.close();
                this.estaConectado = false;
                mostrarDebug("Conexión terminada");
            }
        } catch (SQLException ex) {
            System.err.println("Error al cerrar conexión: " + ex.getMessage());
        }
    }

    /**
     * Verifica si existe una conexión activa con la base de datos
     *
     * @return true si hay conexión activa, false en caso contrario
     */
    public boolean isConnected() {
        return this.estaConectado;
    }

    /**
     * OPERACIÓN 1: INSERT - Agrega nuevos datos a una tabla
     *
     * @param nombreTabla Nombre de la tabla donde insertar datos
     * @param atributos Array con los nombres de las columnas
     * @param datos Array con los valores correspondientes a cada columna
     * @return true si la inserción fue exitosa, false en caso contrario
     */
    public boolean insertar(String nombreTabla, String[] atributos, Object[] datos) {
        if (atributos.length != datos.length) {
            System.err.println("Error: El número de atributos y datos no coincide");
            return false;
        }

        try {
            StringBuilder listaColumnas = new StringBuilder();
            StringBuilder marcadores = new StringBuilder();

            // Construcción dinámica de la sentencia SQL
            for (int idx = 0; idx < atributos.length; idx++) {
                if (idx > 0) {
                    listaColumnas.append(", ");
                    marcadores.append(", ");
                }
                listaColumnas.append(atributos[idx]);
                marcadores.append("?");
            }

            String sentenciaSQL = "INSERT INTO " + nombreTabla + " (" + listaColumnas + ") VALUES (" + marcadores + ")";
            mostrarDebug("SQL: " + sentenciaSQL);

            // Uso de PreparedStatement para evitar SQL Injection
            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL, Statement.RETURN_GENERATED_KEYS);

            // Asignación de valores a los parámetros de la sentencia
            for (int idx = 0; idx < datos.length; idx++) {
                sentencia.setObject(idx + 1, datos[idx]);
                mostrarDebug("Param " + (idx + 1) + ": " + datos[idx]);
            }

            int registrosAfectados = sentencia.executeUpdate();

            // Recuperación del ID generado (si la tabla tiene autoincremento)
            ResultSet clavesGeneradas = sentencia.getGeneratedKeys();
            if (clavesGeneradas.next()) {
                Object identificador = clavesGeneradas.getObject(1);
                mostrarDebug("ID generado: " + identificador);
            }

            sentencia.close();
            return registrosAfectados > 0;
        } catch (SQLException ex) {
            System.err.println("Error al agregar datos: " + ex.getMessage());
            return false;
        }
    }

    /**
     * OPERACIÓN 1b: INSERT - Versión simplificada con formato
     * clave-valor-clave-valor
     *
     * @param nombreTabla Nombre de la tabla donde insertar datos
     * @param atributosYdatos Lista alternada de nombre de columna y valor:
     * "col1", valor1, "col2", valor2...
     * @return true si la inserción fue exitosa, false en caso contrario
     */
    public boolean insertar(String nombreTabla, Object... atributosYdatos) {
        if (atributosYdatos.length % 2 != 0) {
            System.err.println("Error: Se requieren pares de atributo-valor");
            return false;
        }

        // Conversión del formato de argumentos al formato del método principal
        String[] atributos = new String[atributosYdatos.length / 2];
        Object[] datos = new Object[atributosYdatos.length / 2];

        for (int idx = 0; idx < atributosYdatos.length; idx += 2) {
            atributos[idx / 2] = atributosYdatos[idx].toString();
            datos[idx / 2] = atributosYdatos[idx + 1];
        }

        // Llamada al método principal
        return insertar(nombreTabla, atributos, datos);
    }

    /**
     * OPERACIÓN 2: UPDATE - Actualiza datos en una tabla
     *
     * @param nombreTabla Nombre de la tabla a actualizar
     * @param campoCondicion Nombre de la columna para la condición WHERE
     * @param operadorCondicion Operador de comparación (=, >, <, LIKE, etc.)
     * @param valorCondicion Valor para la condición
     * @param atributos Array con nombres de las columnas a actualizar
     * @param nuevosDatos Array con los nuevos valores
     * @return Número de registros afectados
     */
    public int actualizar(String nombreTabla, String campoCondicion, String operadorCondicion,
            Object valorCondicion, String[] atributos, Object[] nuevosDatos) {
        if (atributos.length != nuevosDatos.length) {
            System.err.println("Error: El número de atributos y datos no coincide");
            return 0;
        }

        try {
            StringBuilder clausulaSet = new StringBuilder();

            for (int idx = 0; idx < atributos.length; idx++) {
                if (idx > 0) {
                    clausulaSet.append(", ");
                }
                clausulaSet.append(atributos[idx]).append(" = ?");
            }

            // Construcción de la sentencia SQL con placeholders para prevenir SQL Injection
            String sentenciaSQL = "UPDATE " + nombreTabla + " SET " + clausulaSet
                    + " WHERE " + campoCondicion + " " + operadorCondicion + " ?";
            mostrarDebug("SQL: " + sentenciaSQL);

            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);

            // Asignación de valores para los campos a actualizar
            for (int idx = 0; idx < nuevosDatos.length; idx++) {
                sentencia.setObject(idx + 1, nuevosDatos[idx]);
                mostrarDebug("Param " + (idx + 1) + " (SET): " + nuevosDatos[idx]);
            }

            // Asignación del valor de la condición WHERE
            sentencia.setObject(nuevosDatos.length + 1, valorCondicion);
            mostrarDebug("Param " + (nuevosDatos.length + 1) + " (WHERE): " + valorCondicion);

            int registrosAfectados = sentencia.executeUpdate();
            mostrarDebug("Registros modificados: " + registrosAfectados);

            sentencia.close();
            return registrosAfectados;
        } catch (SQLException ex) {
            System.err.println("Error al modificar datos: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * OPERACIÓN 2b: UPDATE - Versión simplificada usando key-value pairs
     *
     * @param nombreTabla Nombre de la tabla a actualizar
     * @param campoCondicion Nombre de la columna para la condición WHERE
     * @param operadorCondicion Operador de comparación (=, >, <, LIKE, etc.)
     * @param valorCondicion Valor para la condición
     * @param atributosYdatos Lista alternada de nombre de columna y valor:
     * "col1", valor1, "col2", valor2...
     * @return Número de registros afectados
     */
    public int actualizar(String nombreTabla, String campoCondicion, String operadorCondicion,
            Object valorCondicion, Object... atributosYdatos) {
        if (atributosYdatos.length % 2 != 0) {
            System.err.println("Error: Se requieren pares de atributo-valor");
            return 0;
        }

        // Conversión del formato de argumentos al formato del método principal
        String[] atributos = new String[atributosYdatos.length / 2];
        Object[] nuevosDatos = new Object[atributosYdatos.length / 2];

        for (int idx = 0; idx < atributosYdatos.length; idx += 2) {
            atributos[idx / 2] = atributosYdatos[idx].toString();
            nuevosDatos[idx / 2] = atributosYdatos[idx + 1];
        }

        // Llamada al método principal
        return actualizar(nombreTabla, campoCondicion, operadorCondicion, valorCondicion, atributos, nuevosDatos);
    }

    /**
     * OPERACIÓN 3: DELETE - Elimina registros de una tabla
     *
     * @param nombreTabla Nombre de la tabla de donde se eliminarán datos
     * @param campoCondicion Nombre de la columna para la condición WHERE
     * @param operadorCondicion Operador de comparación (=, >, <, LIKE, etc.)
     * @param valorCondicion Valor para la condición
     * @return Número de registros eliminados
     */
    public int eliminar(String nombreTabla, String campoCondicion, String operadorCondicion, Object valorCondicion) {
        try {
            // Construcción de la sentencia con placeholder para prevenir SQL Injection
            String sentenciaSQL = "DELETE FROM " + nombreTabla + " WHERE " + campoCondicion + " "
                    + operadorCondicion + " ?";
            mostrarDebug("SQL: " + sentenciaSQL);

            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);

            // Asignación del valor para la condición
            sentencia.setObject(1, valorCondicion);
            mostrarDebug("Param 1: " + valorCondicion);

            int registrosAfectados = sentencia.executeUpdate();
            mostrarDebug("Registros borrados: " + registrosAfectados);

            sentencia.close();
            return registrosAfectados;
        } catch (SQLException ex) {
            System.err.println("Error al borrar datos: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Método de conveniencia para eliminar usando el campo ID estándar
     *
     * @param nombreTabla Nombre de la tabla
     * @param identificador Valor del ID a eliminar
     * @return true si se eliminó al menos un registro, false en caso contrario
     */
    public boolean eliminarPorId(String nombreTabla, Object identificador) {
        return eliminar(nombreTabla, "id", "=", identificador) > 0;
    }

    /**
     * Versión que usa una columna específica para la condición de igualdad
     *
     * @param nombreTabla Nombre de la tabla
     * @param atributo Nombre de la columna para la condición WHERE
     * @param identificador Valor para la condición
     * @return true si se eliminó al menos un registro, false en caso contrario
     */
    public boolean eliminar(String nombreTabla, String atributo, Object identificador) {
        return eliminar(nombreTabla, atributo, "=", identificador) > 0;
    }

    /**
     * Método de conveniencia para obtener un registro por su ID
     *
     * @param nombreTabla Nombre de la tabla
     * @param identificador Valor del ID a buscar
     * @return Map con los datos del registro o null si no se encuentra
     */
    public Map<String, Object> obtenerPorId(String nombreTabla, Object identificador) {
        List<Map<String, Object>> resultados = consultar(nombreTabla, "id", "=", identificador);
        return resultados.isEmpty() ? null : resultados.get(0);
    }

    /**
     * Versión que usa una columna específica para la condición de igualdad
     *
     * @param nombreTabla Nombre de la tabla
     * @param atributo Nombre de la columna para la condición WHERE
     * @param identificador Valor para la condición
     * @return Map con los datos del registro o null si no se encuentra
     */
    public Map<String, Object> obtener(String nombreTabla, String atributo, Object identificador) {
        List<Map<String, Object>> resultados = consultar(nombreTabla, atributo, "=", identificador);
        return resultados.isEmpty() ? null : resultados.get(0);
    }

    /**
     * OPERACIÓN 4: SELECT - Consulta datos de una tabla
     *
     * @param nombreTabla Nombre de la tabla a consultar
     * @param campoCondicion Nombre de la columna para la condición WHERE (puede
     * ser null para todos los registros)
     * @param operadorCondicion Operador de comparación (=, >, <, LIKE, etc.) o
     * null para todos
     * @param valorCondicion Valor para la condición o null para ninguna
     * condición
     * @return Lista de diccionarios (Map) con los resultados
     */
    public List<Map<String, Object>> consultar(String nombreTabla, String campoCondicion,
            String operadorCondicion, Object valorCondicion) {
        List<Map<String, Object>> resultados = new ArrayList<>();

        try {
            String sentenciaSQL;

            // Construcción de la consulta según parámetros proporcionados
            if (campoCondicion != null && operadorCondicion != null) {
                sentenciaSQL = "SELECT * FROM " + nombreTabla + " WHERE "
                        + campoCondicion + " " + operadorCondicion + " ?";
            } else {
                sentenciaSQL = "SELECT * FROM " + nombreTabla;
            }

            mostrarDebug("SQL: " + sentenciaSQL);
            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);

            // Configuración de parámetros si existen condiciones
            if (campoCondicion != null && operadorCondicion != null) {
                sentencia.setObject(1, valorCondicion);
                mostrarDebug("Param 1: " + valorCondicion);
            }

            ResultSet conjuntoResultados = sentencia.executeQuery();
            ResultSetMetaData metaDatos = conjuntoResultados.getMetaData();
            int totalColumnas = metaDatos.getColumnCount();

            // Procesamiento de resultados
            while (conjuntoResultados.next()) {
                Map<String, Object> registro = new HashMap<>();

                // Para cada columna, obtener su nombre y valor
                for (int idx = 1; idx <= totalColumnas; idx++) {
                    String nombreColumna = metaDatos.getColumnName(idx);
                    Object valorColumna = conjuntoResultados.getObject(idx);
                    registro.put(nombreColumna, valorColumna);
                }

                resultados.add(registro);
            }

            mostrarDebug("Registros localizados: " + resultados.size());
            conjuntoResultados.close();
            sentencia.close();
        } catch (SQLException ex) {
            System.err.println("Error al buscar datos: " + ex.getMessage());
        }

        return resultados;
    }

    /**
     * Método de conveniencia para obtener todos los registros de una tabla
     *
     * @param nombreTabla Nombre de la tabla a consultar
     * @return Lista de diccionarios con todos los registros
     */
    public List<Map<String, Object>> obtenerTodos(String nombreTabla) {
        return consultar(nombreTabla, null, null, null);
    }

    /**
     * Mostrar resultados en formato tabular
     *
     * @param resultados Lista de resultados a mostrar
     */
    public void Resultados(List<Map<String, Object>> resultados) {
        if (resultados.isEmpty()) {
            System.out.println("No se localizaron resultados.");
            return;
        }

        // Obtener columnas del primer registro
        Set<String> listaColumnas = resultados.get(0).keySet();

        // Determinar el ancho para cada columna basado en el contenido
        Map<String, Integer> anchoColumnas = new HashMap<>();
        for (String columna : listaColumnas) {
            anchoColumnas.put(columna, columna.length());
        }

        // Verificar el ancho máximo de cada columna
        for (Map<String, Object> registro : resultados) {
            for (Map.Entry<String, Object> entrada : registro.entrySet()) {
                String contenido = entrada.getValue() == null ? "NULL" : entrada.getValue().toString();
                anchoColumnas.put(entrada.getKey(),
                        Math.max(anchoColumnas.get(entrada.getKey()), contenido.length()));
            }
        }

        // Imprimir separador superior
        imprimirLinea(listaColumnas, anchoColumnas);

        // Imprimir encabezados
        for (String columna : listaColumnas) {
            System.out.print("| " + rellenarDerecha(columna, anchoColumnas.get(columna)) + " ");
        }
        System.out.println("|");

        // Imprimir separador después de encabezados
        imprimirLinea(listaColumnas, anchoColumnas);

        // Imprimir datos
        for (Map<String, Object> registro : resultados) {
            for (String columna : listaColumnas) {
                Object contenido = registro.get(columna);
                String textoContenido = contenido == null ? "NULL" : contenido.toString();
                System.out.print("| " + rellenarDerecha(textoContenido, anchoColumnas.get(columna)) + " ");
            }
            System.out.println("|");
        }

        // Imprimir separador inferior
        imprimirLinea(listaColumnas, anchoColumnas);
        System.out.println(resultados.size() + " registro(s) localizado(s)");
    }

    public List<Map<String, Object>> Consultar(String nombreTabla, String campoCondicion,
            String operadorCondicion, Object valorCondicion) {
        List<Map<String, Object>> resultados = consultar(nombreTabla, campoCondicion, operadorCondicion, valorCondicion);
        Resultados(resultados);
        return resultados;
    }

    public List<Map<String, Object>> ObtenerTodos(String nombreTabla) {
        List<Map<String, Object>> resultados = obtenerTodos(nombreTabla);
        Resultados(resultados);
        return resultados;
    }

    /**
     * OPERACIÓN 5: COUNT - Cuenta el número de registros en una tabla
     *
     * @param nombreTabla Nombre de la tabla a contar registros
     * @return Número total de registros
     */
    public long contarRegistros(String nombreTabla) {
        try {
            String sentenciaSQL = "SELECT COUNT(*) FROM " + nombreTabla;
            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);
            ResultSet conjuntoResultados = sentencia.executeQuery();

            long totalRegistros = 0;
            if (conjuntoResultados.next()) {
                totalRegistros = conjuntoResultados.getLong(1);
            }

            conjuntoResultados.close();
            sentencia.close();
            return totalRegistros;
        } catch (SQLException ex) {
            System.err.println("Error al contar registros: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * OPERACIÓN 6: EXISTS - Verifica si existe un registro con condición
     * específica
     *
     * @param nombreTabla Nombre de la tabla a consultar
     * @param atributo Nombre de la columna para la condición
     * @param valorBuscado Valor a buscar en la columna
     * @return true si existe al menos un registro, false en caso contrario
     */
    public boolean existeRegistro(String nombreTabla, String atributo, Object valorBuscado) {
        try {
            String sentenciaSQL = "SELECT 1 FROM " + nombreTabla + " WHERE " + atributo + " = ? LIMIT 1";
            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);
            sentencia.setObject(1, valorBuscado);

            ResultSet conjuntoResultados = sentencia.executeQuery();
            boolean encontrado = conjuntoResultados.next();

            conjuntoResultados.close();
            sentencia.close();
            return encontrado;
        } catch (SQLException ex) {
            System.err.println("Error al comprobar existencia: " + ex.getMessage());
            return false;
        }
    }

    /**
     * OPERACIÓN 7: EXECUTE QUERY - Ejecuta una consulta SQL personalizada
     *
     * Esta operación permite ejecutar consultas SQL personalizadas con
     * parámetros para mayor flexibilidad y seguridad contra inyección SQL
     *
     * @param sentenciaSQL Consulta SQL completa con placeholders (?)
     * @param parametros Valores para reemplazar los placeholders
     * @return Lista de resultados como diccionarios (Map)
     */
    public List<Map<String, Object>> ejecutarConsulta(String sentenciaSQL, Object... parametros) {
        List<Map<String, Object>> resultados = new ArrayList<>();

        try {
            PreparedStatement sentencia = conexionBD.prepareStatement(sentenciaSQL);

            // Asigna valores a los placeholders en la sentencia
            for (int idx = 0; idx < parametros.length; idx++) {
                sentencia.setObject(idx + 1, parametros[idx]);
            }

            ResultSet conjuntoResultados = sentencia.executeQuery();
            ResultSetMetaData metaDatos = conjuntoResultados.getMetaData();
            int totalColumnas = metaDatos.getColumnCount();

            // Procesa los resultados de la consulta
            while (conjuntoResultados.next()) {
                Map<String, Object> registro = new HashMap<>();

                // Para cada columna, captura nombre y valor
                for (int idx = 1; idx <= totalColumnas; idx++) {
                    String nombreColumna = metaDatos.getColumnName(idx);
                    Object valorColumna = conjuntoResultados.getObject(idx);
                    registro.put(nombreColumna, valorColumna);
                }

                resultados.add(registro);
            }

            conjuntoResultados.close();
            sentencia.close();
        } catch (SQLException ex) {
            System.err.println("Error al ejecutar consulta: " + ex.getMessage());
        }

        return resultados;
    }

    /**
     * Muestra información de debug solo si el modo depuración está activado
     *
     * @param mensaje Mensaje a mostrar
     */
    private void mostrarDebug(String mensaje) {
        if (this.mostrarInfoDebug) {
            System.out.println("[DEBUG] " + mensaje);
        }
    }

    /**
     * Método auxiliar para imprimir línea separadora en el formateo de tablas
     *
     * @param listaColumnas Conjunto de nombres de columnas
     * @param anchoColumnas Mapa con ancho para cada columna
     */
    private void imprimirLinea(Set<String> listaColumnas, Map<String, Integer> anchoColumnas) {
        for (String columna : listaColumnas) {
            System.out.print("+-" + "-".repeat(anchoColumnas.get(columna)) + "-");
        }
        System.out.println("+");
    }

    /**
     * Método auxiliar para formatear texto con padding a la derecha
     *
     * @param texto Texto a formatear
     * @param longitud Longitud total deseada
     * @return Texto con padding a la derecha
     */
    private String rellenarDerecha(String texto, int longitud) {
        return String.format("%-" + longitud + "s", texto);
    }
}
